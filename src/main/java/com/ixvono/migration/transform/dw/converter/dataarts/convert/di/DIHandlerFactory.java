package com.ixvono.migration.transform.dw.converter.dataarts.convert.di;

import com.ixvono.migration.transform.dw.converter.dataarts.convert.di.annotation.DIRef;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The DI step handlers by the key of their {@link DIRef}, e.g. HOLOGRES_STEP_TYPE.
 */
public class DIHandlerFactory {
    private static final Map<String, DIStepTypeHandler> HANDLERS = new HashMap<>();

    static {
        // This is the only handler that needs setup. It runs before registration, so the shared
        // instance stored in the map filters metadata columns from the start.
        ElasticStepTypeHandler elastic = new ElasticStepTypeHandler();
        elastic.initReadColumnBlack();
        for (DIStepTypeHandler handler : List.of(new OdpsStepTypeHandler(), new HiveStepTypeHandler(),
            new HologresStepTypeHandler(), new KafkaStepTypeHandler(), new AdsMySql3StepTypeHandler(),
            new HbaseStepTypeHandler(), elastic, new MongoDBStepTypeHandler())) {
            // The key is read from the class's DIRef annotation. A handler class without it throws
            // NullPointerException during static init, and if two handlers share a key, the one
            // later in the list replaces the earlier one.
            HANDLERS.put(handler.getClass().getAnnotation(DIRef.class).value(), handler);
        }
    }

    /**
     * @return the handler of the key, null when none has it
     */
    public static DIStepTypeHandler getDiHandle(String key) {
        return HANDLERS.get(key);
    }
}
