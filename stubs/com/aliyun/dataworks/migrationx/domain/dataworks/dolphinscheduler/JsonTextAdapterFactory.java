/*
 * Stand-in for a part of the maker's DolphinScheduler domain library (a separate library, not to be had here).
 * DolphinScheduler writes some values once as nested JSON and once as the same JSON in a string (task params, process
 * definition JSON, connections). On a field, this takes both forms: a String field gets the JSON text, any other field
 * the parsed value.
 */
package com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler;

import java.io.IOException;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

public class JsonTextAdapterFactory implements TypeAdapterFactory {
    @Override
    @SuppressWarnings("unchecked")
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        TypeAdapter<JsonElement> elements = gson.getAdapter(JsonElement.class);
        TypeAdapter<T> delegate = gson.getAdapter(type);
        boolean text = type.getRawType() == String.class;
        return new TypeAdapter<T>() {
            @Override
            public void write(JsonWriter out, T value) throws IOException {
                delegate.write(out, value);
            }

            @Override
            public T read(JsonReader in) throws IOException {
                boolean string = in.peek() == JsonToken.STRING;
                if (text) {
                    return (T) (string ? in.nextString() : elements.read(in).toString());
                }
                return string ? delegate.fromJsonTree(JsonParser.parseString(in.nextString())) : delegate.read(in);
            }
        };
    }
}
