/*
 * Turns a Hue document export into one HuePackage. load resolves the path, reads each export file
 * and passes every element's fields object to add. add sorts each document by its type into the
 * workflow, schedule or script list, or takes it as the project. All files fill the same package
 * in place, so order across files matters, and the default project is set only after every file
 * has been read.
 */
package com.aliyun.migration.workflow.migration.hue.service;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.aliyun.migration.api.exception.BwmException;
import com.aliyun.migration.api.exception.BwmServiceErrorCode;
import com.aliyun.migration.workflow.migration.hue.constants.HueConstant;
import com.aliyun.migration.workflow.migration.hue.domain.HuePackage;
import com.aliyun.migration.workflow.migration.hue.domain.HueProject;
import com.aliyun.migration.workflow.migration.hue.domain.HueSchedule;
import com.aliyun.migration.workflow.migration.hue.domain.HueScript;
import com.aliyun.migration.workflow.migration.hue.domain.HueWorkflow;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Reads a Hue document export: the JSON array Hue's export writes, each element
 * {"model": "desktop.document2", "fields": {"type", "uuid", "name", "description", "data": "<document JSON>"}}, from
 * one .json file or every .json file of a directory. oozie-workflow2 documents are the workflows, oozie-coordinator2
 * ones the schedules, query-* ones the scripts and the first named directory document the project.
 */
@Slf4j
public class HuePackageLoader {

    /**
     * @return the export file or directory
     * @throws BwmException FILE_NOT_FOUND when the path does not exist
     */
    public static File validateHuePackageDir(String path) {
        File file = new File(path);
        if (!file.exists()) {
            throw BwmException.asBwmException(BwmServiceErrorCode.FILE_NOT_FOUND, "hue export not found: " + path);
        }
        return file;
    }

    public static HuePackage load(String path) throws IOException {
        File root = validateHuePackageDir(path);
        // A directory yields only its direct children ending in .json. Any other existing path is
        // read as a single file, whatever its name.
        File[] files = root.isDirectory() ? root.listFiles((dir, name) -> name.endsWith(".json")) : new File[] {root};
        // Sorting by path fixes the reading order, for example a.json before b.json, so the same
        // export always gives the same list order and the same project.
        Arrays.sort(files);
        // The project starts null so that add can tell whether one has already been taken.
        HuePackage huePackage = new HuePackage(null, new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
        for (File file : files) {
            for (JSONObject document : JSON.parseArray(FileUtils.readFileToString(file, StandardCharsets.UTF_8), JSONObject.class)) {
                // Elements without a fields object are skipped instead of failing the load.
                if (document.getJSONObject("fields") != null) {
                    add(huePackage, document.getJSONObject("fields"));
                }
            }
        }
        // No named directory document was found in any file, so the project falls back to the
        // default id, name and description of HueConstant.
        if (huePackage.getProject() == null) {
            huePackage.setProject(new HueProject(HueConstant.DEFAULT_HUE_PROJECT_ID, HueConstant.DEFAULT_HUE_PROJECT_NAME,
                HueConstant.DEFAULT_HUE_PROJECT_DESCRIPTION));
        }
        log.info("read hue export {}: {} workflows, {} schedules, {} scripts", path, huePackage.getWorkflows().size(),
            huePackage.getHueSchedules().size(), huePackage.getHueScripts().size());
        return huePackage;
    }

    /**
     * a coordinator property, or the coordinator parameter (properties.parameters) it names as ${name}
     */
    private static String parameter(JSONObject properties, String key) {
        // The property's own value is kept unless a parameters entry's name, wrapped as ${name},
        // equals it; the first such entry's value is then returned. For example, start "${begin}"
        // with the entry {name: begin, value: v1} gives v1. A missing parameters array counts as
        // empty, and a null property matches no entry, so it stays null.
        String value = properties.getString(key);
        return Optional.ofNullable(properties.getJSONArray("parameters")).orElseGet(JSONArray::new).toList(JSONObject.class).stream()
            .filter(p -> ("${" + p.getString("name") + "}").equals(value)).map(p -> p.getString("value")).findFirst().orElse(value);
    }

    private static void add(HuePackage huePackage, JSONObject fields) {
        // A missing type becomes a non-null string, so the checks below cannot meet null; such a
        // document matches no branch and is ignored.
        String type = StringUtils.defaultString(fields.getString("type"));
        // data holds the document body as JSON text. A missing or blank body parses as "{}", so
        // the getters below return null instead of failing.
        JSONObject data = JSON.parseObject(StringUtils.defaultIfBlank(fields.getString("data"), "{}"));
        if ("oozie-workflow2".equals(type)) {
            huePackage.getWorkflows().add(new HueWorkflow(data.getString("layout"), data.getString("workflow")));
        } else if ("oozie-coordinator2".equals(type)) {
            // A missing properties block gives an empty object, so every schedule field except the
            // name is then null.
            JSONObject properties = Optional.ofNullable(data.getJSONObject("properties")).orElseGet(JSONObject::new);
            huePackage.getHueSchedules().add(new HueSchedule(fields.getString("name"), properties.getString("workflow"),
                properties.getString("cron_frequency"), parameter(properties, "start"), parameter(properties, "end"),
                properties.getString("timezone")));
        } else if (type.startsWith("query-")) {
            // Statements are joined in snippet order with a newline, e.g. "select 1" and "select
            // 2" give "select 1\nselect 2". No snippets give an empty script.
            String statements = Optional.ofNullable(data.getJSONArray("snippets")).orElseGet(JSONArray::new)
                .stream().map(s -> ((JSONObject) s).getString("statement")).collect(Collectors.joining("\n"));
            // The script type is the document type without its prefix, e.g. query-hive gives hive.
            huePackage.getHueScripts().add(new HueScript(fields.getString("uuid"), fields.getString("name"),
                type.substring("query-".length()), statements));
        } else if ("directory".equals(type) && huePackage.getProject() == null && StringUtils.isNotBlank(fields.getString("name"))) {
            // Only the first directory document with a non-blank name becomes the project; later
            // ones are ignored.
            huePackage.setProject(new HueProject(fields.getString("uuid"), fields.getString("name"), fields.getString("description")));
        }
    }
}
