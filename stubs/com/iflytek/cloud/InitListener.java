// Stand-in for the iFlytek speech SDK: the init callback the game implements.
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
