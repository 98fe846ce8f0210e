/*
 * Builds an export folder from a live DolphinScheduler server. export first clears the data
 * folders, then keeps the listed projects and writes one process definition file per project. It
 * pages through datasources and UDF functions, optionally walks the resource tree depth first, and
 * writes the version file last. The API client chosen in the constructor serves every call, and
 * write resolves each relative path against exportDir.
 */
package com.aliyun.migration.workflow.migration.dsv1.temp;

import com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v1.DolphinSchedulerApi;
import com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v1.DolphinSchedulerApiService;
import com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v1.DolphinSchedulerRequest;
import com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v1.DownloadResourceRequest;
import com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v1.QueryResourceListRequest;
import com.aliyun.migrationx.common.utils.Config;
import com.aliyun.migrationx.common.utils.GsonUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.Setter;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Exports projects of a live DolphinScheduler server into the folder the package loaders read: projects.json,
 * projects/&lt;name&gt;/processDefinition/, datasource/, resource/ (resources.json and the files), udfFunction/ and
 * package_info.json. Version 1.x is read through the 1.x API, any later version through the 2.x/3.x API.
 */
public class DolphinSchedulerReader {
    private static final Logger log = LoggerFactory.getLogger(DolphinSchedulerReader.class);
    /**
     * Page size for every paged call, and the stop rule: a page shorter than this is the last.
     * With 100, a listing of 230 entries takes pages of 100, 100 and 30, and the short third page
     * ends the loop without a fourth request.
     */
    private static final int PAGE_SIZE = 100;

    private final String version;
    private final List<String> projectNames;
    private final File exportDir;
    private final DolphinSchedulerApi api;
    /**
     * When true, export writes no resource/resources.json and downloads no files; it must be set
     * before export is called.
     */
    @Setter
    private boolean skipResources;

    /**
     * @param processDefinitionNames process definitions to export; the callers pass none, and all are exported
     */
    public DolphinSchedulerReader(String endpoint, String token, String version, List<String> projectNames,
        List<String> processDefinitionNames, File exportDir) {
        this.version = version;
        this.projectNames = projectNames;
        this.exportDir = exportDir;
        // Sets the flag on the Config that Config.get() returns, so code reading it later sees
        // this reader's version; for example "3.2.1" sets it true and "3.1.9" sets it false.
        Config.get().setVersion32(version.startsWith("3.2"));
        this.api = version.startsWith("1.") ? new DolphinSchedulerApiService(endpoint, token) : new DolphinschedulerApiV3Service(endpoint, token);
    }

    public File export() throws Exception {
        // Removes the earlier export's data folders so stale pages or files do not remain;
        // projects.json and package_info.json are overwritten by write instead.
        for (String dir : new String[] {"projects", "datasource", "resource", "udfFunction"}) {
            FileUtils.deleteDirectory(new File(exportDir, dir));
        }
        // A null data list counts as no projects. Only names found in projectNames are kept, so a
        // name the server lacks is dropped without notice and may leave projects.json an empty
        // array.
        List<JsonObject> projects = Optional.ofNullable(api.queryAllProjectList(new DolphinSchedulerRequest()).getData())
            .orElse(new ArrayList<>()).stream()
            .filter(p -> projectNames.contains(p.get("name").getAsString())).collect(Collectors.toList());
        write("projects.json", projects);
        for (JsonObject project : projects) {
            DolphinSchedulerRequest request = new DolphinSchedulerRequest();
            request.setProjectName(project.get("name").getAsString());
            // A project without a "code" field leaves the code null, so the request carries only
            // the project name.
            request.setProjectCode(project.has("code") ? project.get("code").getAsLong() : null);
            // The whole definition list goes into one page-1 file, without paging.
            write("projects/" + request.getProjectName() + "/processDefinition/process_definitions_page_1.json",
                api.queryProcessDefinitionList(request));
        }
        // Method references adapt the API's paged queries to Page; each page becomes its own
        // numbered file, e.g. datasource/datasource_page_1.json.
        writePages("datasource/datasource_page_", api::queryDataSourceListByPage);
        writePages("udfFunction/udf_function_page_", api::queryUdfFuncListByPage);
        if (!skipResources) {
            // The walk starts at the root, given as dirId -1 and an empty full name.
            write("resource/resources.json", exportResources(-1, ""));
        }
        JsonObject packageInfo = new JsonObject();
        packageInfo.addProperty("version", version);
        write("package_info.json", packageInfo);
        log.info("exported {} from DolphinScheduler {} into {}", projectNames, version, exportDir.getAbsolutePath());
        return exportDir;
    }

    /**
     * The entries of a resource folder with their sub-trees under "children"; the files are downloaded to
     * resource/&lt;full name&gt;.
     */
    private JsonArray exportResources(Integer dirId, String dirFullName) throws Exception {
        JsonArray entries = new JsonArray();
        QueryResourceListRequest request = new QueryResourceListRequest();
        request.setType("FILE");
        request.setDirId(dirId);
        request.setFullName(dirFullName);
        // The whole folder is listed first; its sub-folders are walked only after paging ends.
        for (int page = 1; ; page++) {
            List<JsonElement> list = api.queryResourceListByPage(request, page, PAGE_SIZE);
            if (list == null || list.isEmpty()) {
                break;
            }
            list.forEach(entries::add);
            if (list.size() < PAGE_SIZE) {
                break;
            }
        }
        // Depth first: each directory entry gets its sub-tree as "children" before the next entry
        // is handled, so the returned array mirrors the folder tree.
        for (JsonElement element : entries) {
            JsonObject entry = element.getAsJsonObject();
            // An entry without "id" sends a null id, leaving fullName to identify the file.
            Integer id = entry.has("id") ? entry.get("id").getAsInt() : null;
            String fullName = entry.get("fullName").getAsString();
            if (isDirectory(entry)) {
                entry.add("children", exportResources(id, fullName));
            } else {
                DownloadResourceRequest download = new DownloadResourceRequest();
                download.setId(id);
                download.setFullName(fullName);
                // This is the file's parent folder under resource/; for example
                // "file:/x/resources/etl/a.sql" gives exportDir/resource/etl.
                download.setDir(new File(exportDir, "resource/" + localName(fullName)).getParentFile());
                // The folder is created before the download so the file has a place to go.
                FileUtils.forceMkdir(download.getDir());
                // A null result is only logged; the entry stays in resources.json and the export
                // continues.
                if (api.downloadResource(download) == null) {
                    log.warn("resource {} not downloaded", fullName);
                }
            }
        }
        return entries;
    }

    private static boolean isDirectory(JsonObject entry) {
        // Any of three spellings of the flag counts; the first key present and true marks a
        // folder, and an entry with none of them is a file.
        for (String key : new String[] {"directory", "isDirctory", "dirctory"}) {
            if (entry.has(key) && entry.get(key).getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    /**
     * the full name under the resource root: a 3.2 storage path "file:/.../resources/etl/a.sql" gives "etl/a.sql"
     */
    private static String localName(String fullName) {
        // A name without "/resources/" is kept whole; otherwise only the text after its first
        // occurrence is kept.
        return fullName.contains("/resources/") ? StringUtils.substringAfter(fullName, "/resources/") : fullName;
    }

    private void writePages(String prefix, Page page) throws Exception {
        int pageNum = 1;
        // Page 1 is requested first, and the next page only after a full one; an empty first page
        // writes nothing.
        for (List<JsonElement> list = page.get(pageNum, PAGE_SIZE); !list.isEmpty(); list = page.get(++pageNum, PAGE_SIZE)) {
            write(prefix + pageNum + ".json", list);
            if (list.size() < PAGE_SIZE) {
                break;
            }
        }
    }

    private void write(String path, Object json) throws IOException {
        // Uses the shared GsonUtils.defaultGson with UTF-8; commons-io creates missing parent
        // folders and replaces an existing file.
        FileUtils.writeStringToFile(new File(exportDir, path), GsonUtils.defaultGson.toJson(json), StandardCharsets.UTF_8);
    }

    /**
     * One page of a listing, numbered from 1, so writePages can page any query the same way.
     */
    private interface Page {
        List<JsonElement> get(int pageNum, int pageSize) throws Exception;
    }
}
