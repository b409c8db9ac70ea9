/*
 * Retrofit converter factory that parses JSON response bodies with Gson in lenient mode, so
 * slightly malformed JSON from the server still parses. It converts response bodies only; request
 * bodies get the factory's default answer and are left to other converters.
 */
package com.elmelio.netother;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Gson 转换器, 以宽松模式读取服务器返回的 JSON
 */
public class LenientGsonConverterFactory extends Converter.Factory {

    private final Gson gson;

    private LenientGsonConverterFactory(Gson gson) {
        // The check fails fast when the factory is created rather than on the first response.
        if (gson == null) throw new NullPointerException("gson == null");
        this.gson = gson;
    }

    public static LenientGsonConverterFactory create(Gson gson) {
        return new LenientGsonConverterFactory(gson);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // The adapter is looked up once for each response type, when Retrofit asks for the
        // converter, and is then reused for every body.
        final TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new Converter<ResponseBody, Object>() {
            @Override
            public Object convert(ResponseBody value) throws IOException {
                JsonReader jsonReader = gson.newJsonReader(value.charStream());
                // Lenient mode accepts input that strict Gson rejects, such as unquoted names or a
                // top-level primitive.
                jsonReader.setLenient(true);
                try {
                    return adapter.read(jsonReader);
                } finally {
                    // The body is closed whether reading succeeds or throws.
                    value.close();
                }
            }
        };
    }
}
