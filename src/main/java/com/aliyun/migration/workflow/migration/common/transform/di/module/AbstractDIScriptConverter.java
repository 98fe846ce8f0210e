/*
 * Turns a raw script into a DI job JSON string made of a reader step for the source side and a
 * writer step for the sink side. Subclasses parse the raw text and name each side's datasource,
 * and may also supply database names and preset connection mappings. The mapping config resolves
 * each side to a connection mapping, which the reader or writer factory turns into a step handler.
 * The two steps are then wrapped in a fixed job envelope and serialized. Both factories are set in
 * the constructor and used on every conversion.
 */
package com.aliyun.migration.workflow.migration.common.transform.di.module;

import com.alibaba.fastjson2.JSONObject;
import com.aliyun.migration.workflow.migration.common.transform.di.domain.DiDatasourceMappingConfig;
import com.aliyun.migration.workflow.migration.common.transform.di.domain.DiScript;
import com.aliyun.migration.workflow.migration.common.transform.di.domain.DiScriptExtend;
import com.aliyun.migration.workflow.migration.common.transform.di.domain.DiScriptOrder;
import com.aliyun.migration.workflow.migration.common.transform.di.domain.DiScriptOrderHops;
import com.aliyun.migration.workflow.migration.common.transform.di.domain.DiScriptSetting;
import com.aliyun.migration.workflow.migration.common.transform.di.domain.DiScriptSettingSpeed;
import com.aliyun.migration.workflow.migration.common.transform.di.domain.DiScriptStep;

import io.micrometer.common.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractDIScriptConverter {


    private static final Logger log = LoggerFactory.getLogger(AbstractDIScriptConverter.class);

    /**
     * Asked for the handler that builds the source (reader) step.
     */
    private AbstractDIScriptConvertFactory readerConvertFactory;

    /**
     * Asked for the handler that builds the sink (writer) step.
     */
    private AbstractDIScriptConvertFactory writerConvertFactory;


    public AbstractDIScriptConverter(AbstractDIScriptConvertFactory readerConvertFactory, AbstractDIScriptConvertFactory writerConvertFactory){

        this.readerConvertFactory = readerConvertFactory;
        this.writerConvertFactory = writerConvertFactory;
    }

    /**
     * Subclasses parse the raw text; returning null makes convert(JSONObject, ...) return null.
     */
    public abstract JSONObject getRawScriptJson(String rawScript);

    public abstract String getSourceDatasourceName(JSONObject rawScriptJson);

    public abstract String getSinkDatasourceName(JSONObject rawScriptJson);

    /**
     * Default null sends the source lookup down the four-argument getConnectionMapping path;
     * subclasses override this to supply a database name.
     */
    public String getSourceDatabaseName(JSONObject rawScriptJson){

        return null;
    }

    public String getSinkDatabaseName(JSONObject rawScriptJson){

        return null;
    }

    /**
     * Returns null for a null, empty or whitespace-only script before the config string is parsed;
     * otherwise builds a new mapping config from configStr on every call.
     */
    public String convert(String rawScript, String configStr){

        if(StringUtils.isBlank(rawScript)){
            return null;
        }

        DiDatasourceMappingConfig diDatasourceMappingConfig = new DiDatasourceMappingConfig(configStr);

        JSONObject rawScriptJson = getRawScriptJson(rawScript);

        return  convert(rawScriptJson, diDatasourceMappingConfig);

    }

    /**
     * Same as the string-config overload, but reuses a mapping config the caller has already
     * built.
     */
    public String convert(String rawScript, DiDatasourceMappingConfig diDatasourceMappingConfig){

        if(StringUtils.isBlank(rawScript)){
            return null;
        }
        return  convert(getRawScriptJson(rawScript), diDatasourceMappingConfig);
    }

    /**
     * Default null; the result is passed through as the last argument of the source-side
     * getConnectionMapping call.
     */
    public DiDatasourceMappingConfig.MigrationDatasourceConnectionMapping getSourceConnectionMapping(JSONObject rawScriptJson){
        return null;
    }

    /**
     * Default null; the result is passed through as the last argument of the sink-side
     * getConnectionMapping call.
     */
    public DiDatasourceMappingConfig.MigrationDatasourceConnectionMapping getTargetConnectionMapping(JSONObject rawScriptJson){
        return null;
    }


    /**
     * Resolves and builds the source step first, then the sink step, and serializes the two in
     * that order. A null JSON gives null, and diDatasourceMappingConfig is dereferenced on the
     * first lookup.
     */
    public String convert(JSONObject rawScriptJson, DiDatasourceMappingConfig diDatasourceMappingConfig){

        if(rawScriptJson == null){
            return null;
        }

        String sourceDatasourceName = getSourceDatasourceName(rawScriptJson);
        String sourceDatabaseName = getSourceDatabaseName(rawScriptJson);

        DiDatasourceMappingConfig.MigrationDatasourceConnectionMapping  sourceConnectionMapping = null;

        // An empty database name uses the four-argument lookup; otherwise the five-argument form
        // also tries the "name.db" rule.
        if(StringUtils.isEmpty(sourceDatabaseName)){
            sourceConnectionMapping = diDatasourceMappingConfig.getConnectionMapping(sourceDatasourceName,sourceDatabaseName,null,getSourceConnectionMapping(rawScriptJson));
        }
        else{
            sourceConnectionMapping = diDatasourceMappingConfig.getConnectionMapping(sourceDatasourceName,sourceDatabaseName,null,null,getSourceConnectionMapping(rawScriptJson));
        }

        // The mapping is handed to the factory as it is, even when the lookup returned null.
        DiStepTypeHandler sourceConverter = readerConvertFactory.getConverter(sourceConnectionMapping);

        // If no handler is found, this empty step stays in the reader slot and the job is still
        // built and serialized.
        DiScriptStep sourceStep = new DiScriptStep();
        if(sourceConverter!=null){
            sourceStep = sourceConverter.convertToDwSourceStep(sourceConnectionMapping,rawScriptJson);
        }
        else{

            log.error("sourceConverter is null");

        }


        String sinkDatasourceName = getSinkDatasourceName(rawScriptJson);
        String sinkDatabaseName = getSinkDatabaseName(rawScriptJson);

        DiDatasourceMappingConfig.MigrationDatasourceConnectionMapping  sinkConnectionMapping = null;

        if(StringUtils.isEmpty(sinkDatabaseName)){
            sinkConnectionMapping = diDatasourceMappingConfig.getConnectionMapping(sinkDatasourceName,sinkDatabaseName,null,getTargetConnectionMapping(rawScriptJson));
        }
        else{
            sinkConnectionMapping = diDatasourceMappingConfig.getConnectionMapping(sinkDatasourceName,sinkDatabaseName,null,null,getTargetConnectionMapping(rawScriptJson));
        }

        DiStepTypeHandler sinkConverter = writerConvertFactory.getConverter(sinkConnectionMapping);


        // As with the source, an empty step fills the writer slot when no handler is found.
        DiScriptStep sinkStep = new DiScriptStep();

        if(sinkConverter!=null){
             sinkStep = sinkConverter.convertToDwDestStep(sinkConnectionMapping,rawScriptJson);
        }
        else{

            log.error("sinkConverter is null");

        }

        DiScript diScript = convertToDwDiScript(sourceStep,sinkStep,rawScriptJson);

        // Serializes with com.alibaba.fastjson's JSONObject.toJSONString, not the fastjson2 class
        // used for the input JSON.
        return com.alibaba.fastjson.JSONObject.toJSONString(diScript);



    }


    /**
     * Builds the fixed job envelope: type "job", transform off, version "2.0" and extend mode
     * "code". The source step goes at index 0 and the destination step at index 1.
     */
    private DiScript convertToDwDiScript(DiScriptStep sourceStep, DiScriptStep destStep,JSONObject rawScriptJson){

        DiScript diScript = new DiScript();
        diScript.setType("job");
        diScript.setTransform(false);
        diScript.setVersion("2.0");

        List<DiScriptStep> steps = new ArrayList<>();
        steps.add(sourceStep);
        steps.add(destStep);

        DiScriptSetting  setting = new DiScriptSetting();


        setting.setSpeed(initializeDiScriptSettingSpeed());


        diScript.setSetting(setting);
        DiScriptExtend extend = new DiScriptExtend();
        extend.setMode("code");
        diScript.setExtend(extend);

        diScript.setOrder(initializeDiScriptOrder());

        diScript.setSteps(steps);

        return diScript;




    }

    /**
     * Speed settings are constant for every job, whatever the input: throttling off and
     * concurrency 8.
     */
    private DiScriptSettingSpeed initializeDiScriptSettingSpeed(){

        DiScriptSettingSpeed diScriptSettingSpeed = new DiScriptSettingSpeed();
        diScriptSettingSpeed.setThrottle(false);
        diScriptSettingSpeed.setConcurrent(8);

        return diScriptSettingSpeed;

    }


    /**
     * Always exactly one hop, from "Reader" to "Writer".
     */
    private DiScriptOrder initializeDiScriptOrder(){

        DiScriptOrder diScriptOrder = new DiScriptOrder();
        List<DiScriptOrderHops> hops = new ArrayList<>();
        DiScriptOrderHops diScriptOrderHops = new DiScriptOrderHops();
        diScriptOrderHops.setFrom("Reader");
        diScriptOrderHops.setTo("Writer");
        hops.add(diScriptOrderHops);
        diScriptOrder.setHops(hops);


        return  diScriptOrder;

    }





}
