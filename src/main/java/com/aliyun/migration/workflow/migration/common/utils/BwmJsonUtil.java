/*
 * Reads and writes JSON with one shared Jackson mapper. Write failures throw, read failures are
 * logged and give null, and deepCopy converts an object into another type through the same mapper.
 */
package com.aliyun.migration.workflow.migration.common.utils;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * JSON of the package model, on one Jackson mapper. Text that cannot be read is logged and read as null.
 */
public class BwmJsonUtil {
    private static final Logger log = LoggerFactory.getLogger(BwmJsonUtil.class);
    /**
     * Java time values are written as ISO text rather than numbers, and beans without properties
     * write as {}. Unknown properties are ignored on read, and null fields are left out of output.
     */
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper()
        .registerModule(new JavaTimeModule())
        .disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS)
        .disable(SerializationFeature.FAIL_ON_EMPTY_BEANS)
        .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
        .setSerializationInclusion(JsonInclude.Include.NON_NULL);

    /**
     * The shared instance; changing its settings changes every method of this class.
     */
    public static ObjectMapper getDefaultObjectMapper() {
        return OBJECT_MAPPER;
    }

    public static String toJsonString(Object object) {
        try {
            return OBJECT_MAPPER.writeValueAsString(object);
        } catch (JsonProcessingException e) {
            // Write failures are unchecked, so callers need no try block.
            throw new IllegalArgumentException("cannot write JSON: " + e.getOriginalMessage(), e);
        }
    }

    public static <T> T parseObject(String json, Class<T> clazz) {
        if (json == null) {
            return null;
        }
        try {
            return OBJECT_MAPPER.readValue(json, clazz);
        } catch (JsonProcessingException e) {
            // Null input also returns null, so callers cannot tell unreadable text from none.
            log.error("cannot read JSON as {}: {}", clazz.getSimpleName(), e.getOriginalMessage());
            return null;
        }
    }

    public static <T> T parseObject(String json, TypeReference<T> typeReference) {
        if (json == null) {
            return null;
        }
        try {
            return OBJECT_MAPPER.readValue(json, typeReference);
        } catch (JsonProcessingException e) {
            // Same as the Class variant, for generic targets such as a List of some type.
            log.error("cannot read JSON: {}", e.getOriginalMessage());
            return null;
        }
    }

    /**
     * A copy through JSON, so the copy shares nothing with the source.
     */
    public static <T> T deepCopy(Object source, Class<T> clazz) {
        if (source == null) {
            return null;
        }
        return OBJECT_MAPPER.convertValue(source, clazz);
    }
}
