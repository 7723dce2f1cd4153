/*
 * Builds one shared Gson that writes null strings as "" and converts NumberString values through
 * custom adapters. get is synchronized, so the instance is created once even with concurrent first
 * calls.
 */
package com.ms.sdk.plugin.dlog.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.ms.sdk.base.gson.custom.MSGson;
import com.google.gson.internal.bind.TypeAdapters;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.ms.sdk.plugin.dlog.modle.NumberString;

import java.io.IOException;

public class DlogGson {

    /**
     * 包含NumberString 转化特性的gson
     */
    private static Gson gson;

    public static synchronized Gson get(){
        if(gson == null){
                gson = MSGson.newCustomizeGson(
                    TypeAdapters.newFactory(String.class, stringTypeAdapter()),
                    TypeAdapters.newFactory(NumberString.class, numberStringTypeAdapter()));
        }
        return gson;
    }

    public static TypeAdapter<NumberString> numberStringTypeAdapter(){
        return new TypeAdapter<NumberString>() {

            @Override
            public void write(JsonWriter out, NumberString value) throws IOException {
                // A null NumberString or empty content is written as the plain string "0", not as
                // an object.
                out.value(value!=null && !TextUtils.isEmpty(value.getContent()) ? value.getContent() : "0");
            }

            @Override
            public NumberString read(JsonReader in) throws IOException {
                if (in.peek() == JsonToken.NULL) {
                    in.nextNull();
                    return null;
                }
                // write emits a plain string, which is read back as the content
                if (in.peek() != JsonToken.BEGIN_OBJECT) {
                    return new NumberString(in.nextString());
                }
                NumberString bean = new NumberString("");
                in.beginObject();
                while (in.hasNext()) {
                    String name = in.nextName();
                    switch (name) {
                        case "content":
                            bean.setContent(in.nextString());
                    }
                }
                in.endObject();
                return bean;
            }
        };
    }


    public static TypeAdapter<String> stringTypeAdapter(){
        return new TypeAdapter<String>() {
            @Override
            public String read(JsonReader reader) throws IOException {
                // Reads the token through nextString, so a quoted string comes back as its text;
                // a JSON null comes back as null.
                if (reader.peek() == JsonToken.NULL) {
                    reader.nextNull();
                    return null;
                }
                return reader.nextString();
            }

            @Override
            public void write(JsonWriter writer, String value) throws IOException {
                // Null is written as an empty string rather than JSON null.
                writer.value(value != null ? value : "");
            }
        };
    }
}
