/*
 * Encodes ordered name/value pairs as an application/x-www-form-urlencoded body, which
 * SignatureInterceptor uses to resend form fields under prefixed names. The same encoder serves
 * two purposes: it counts the length by writing into a scratch buffer that is then cleared, and it
 * does the real write into the sink's buffer.
 */
package com.obmevio.android.api.services;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;

class FormRequestBody extends RequestBody {

    private final List<String> names; //名字列表
    private final List<String> values; //值列表

    /**
     * Copies the builder's lists, so pairs added to the Builder later do not change a body already
     * built.
     */
    private FormRequestBody(List<String> names, List<String> value) {
        this.names = Collections.unmodifiableList(new ArrayList<>(names));
        this.values = Collections.unmodifiableList(new ArrayList<>(value));
    }

    //寫入參數
    private long writeParams(BufferedSink sink, boolean isCount) {
        Buffer buffer = isCount ? new Buffer() : sink.buffer();
        // A null name or value makes URLEncoder throw, the catch prints the trace, and the
        // remaining pairs are not written, in the count and the write alike.
        try {
            final int size = names.size();
            for (int i = 0; i < size; i++) {
                // Pairs are joined by '&' in insertion order, so (wg_a, "x y") then (wg_b, "1")
                // encodes as wg_a=x+y&wg_b=1.
                if (i > 0) buffer.writeByte('&');
                buffer.writeUtf8(URLEncoder.encode(names.get(i), "UTF-8"));
                buffer.writeByte('=');
                buffer.writeUtf8(URLEncoder.encode(values.get(i), "UTF-8"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (isCount) {
            long size = buffer.size();
            buffer.clear();
            return size;
        }
        return 0;
    }

    //取得請求長度
    @Override
    public long contentLength() {
        return writeParams(null, true);
    }

    //取得請求內容類型
    @Override
    public MediaType contentType() {
        return MediaType.parse("application/x-www-form-urlencoded");
    }

    //寫入參數
    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        writeParams(sink, false);
    }

    public static final class Builder {
        private final List<String> names = new ArrayList<>();
        private final List<String> values = new ArrayList<>();

        public Builder add(String name, String value) {
            names.add(name);
            values.add(value);
            return this;
        }

        public FormRequestBody build() {
            return new FormRequestBody(names, values);
        }
    }
}
