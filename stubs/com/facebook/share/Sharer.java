package com.facebook.share;

/**
 * Stand-in for the Facebook share result type.
 */
public interface Sharer {
    class Result {
        private final String postId;

        public Result(String postId) {
            this.postId = postId;
        }
    }
}
