/*
 * Wraps an extended cloud SDK client to read projects, workflows, tasks, folders, data sources and
 * parameters, and turns each response into fastjson2 objects. Single-call methods build one
 * request, pause 50 ms, and call the shared client. Most of them serialize the typed response to
 * JSON and return one field from it. The custom Ds-request methods get a JSONObject from the
 * client and return it unchanged. Four list methods fetch pages of 10 through PageUtil.doPaginate
 * and collect every page's rows into one array, and the folder-tree methods rewrite each encoded
 * Params string into a nested object before returning. Errors raised inside the calls are caught,
 * logged and turned into null, an empty array or a partial array, so callers check the result
 * instead of catching.
 */
package com.aliyun.migration.workflow.migration.wedata.tools;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.aliyun.migration.workflow.migration.common.utils.PageUtil;
import com.aliyun.migration.workflow.migration.wedata.tools.custom.DescribeProjectParamDsPageRequest;
import com.aliyun.migration.workflow.migration.wedata.tools.custom.DescribeTaskDetailDsRequest;
import com.aliyun.migration.workflow.migration.wedata.tools.custom.DescribeTaskParamDsRequest;
import com.aliyun.migration.workflow.migration.wedata.tools.custom.DescribeWorkflowCanvasInfoDsRequest;
import com.aliyun.migration.workflow.migration.wedata.tools.custom.DescribeWorkflowParamDsRequest;
import com.aliyun.migration.workflow.migration.wedata.tools.custom.GenCronAndSchedulerDescRequest;
import com.tencentcloudapi.common.AbstractModel;
import com.tencentcloudapi.common.Credential;
import com.tencentcloudapi.common.exception.TencentCloudSDKException;
import com.tencentcloudapi.common.profile.ClientProfile;
import com.tencentcloudapi.common.profile.HttpProfile;
import com.tencentcloudapi.wedata.v20210820.models.DescribeBatchOperateTaskRequest;
import com.tencentcloudapi.wedata.v20210820.models.DescribeBatchOperateTaskResponse;
import com.tencentcloudapi.wedata.v20210820.models.DescribeDataSourceListRequest;
import com.tencentcloudapi.wedata.v20210820.models.DescribeDataSourceListResponse;
import com.tencentcloudapi.wedata.v20210820.models.DescribeDependTaskListsRequest;
import com.tencentcloudapi.wedata.v20210820.models.DescribeDependTaskListsResponse;
import com.tencentcloudapi.wedata.v20210820.models.DescribeDsFolderTreeRequest;
import com.tencentcloudapi.wedata.v20210820.models.DescribeDsFolderTreeResponse;
import com.tencentcloudapi.wedata.v20210820.models.DescribeDsParentFolderTreeRequest;
import com.tencentcloudapi.wedata.v20210820.models.DescribeDsParentFolderTreeResponse;
import com.tencentcloudapi.wedata.v20210820.models.DescribeIntegrationTaskRequest;
import com.tencentcloudapi.wedata.v20210820.models.DescribeIntegrationTaskResponse;
import com.tencentcloudapi.wedata.v20210820.models.DescribeIntegrationTasksRequest;
import com.tencentcloudapi.wedata.v20210820.models.DescribeIntegrationTasksResponse;
import com.tencentcloudapi.wedata.v20210820.models.DescribeProjectRequest;
import com.tencentcloudapi.wedata.v20210820.models.DescribeProjectResponse;
import com.tencentcloudapi.wedata.v20210820.models.DescribeTaskScriptRequest;
import com.tencentcloudapi.wedata.v20210820.models.DescribeTaskScriptResponse;
import com.tencentcloudapi.wedata.v20210820.models.DescribeWorkflowCanvasInfoRequest;
import com.tencentcloudapi.wedata.v20210820.models.DescribeWorkflowCanvasInfoResponse;
import com.tencentcloudapi.wedata.v20210820.models.DescribeWorkflowInfoByIdRequest;
import com.tencentcloudapi.wedata.v20210820.models.DescribeWorkflowInfoByIdResponse;
import com.tencentcloudapi.wedata.v20210820.models.DescribeWorkflowListByProjectIdRequest;
import com.tencentcloudapi.wedata.v20210820.models.DescribeWorkflowListByProjectIdResponse;
import com.tencentcloudapi.wedata.v20210820.models.FindAllFolderRequest;
import com.tencentcloudapi.wedata.v20210820.models.FindAllFolderResponse;
import com.tencentcloudapi.wedata.v20210820.models.GetFileInfoRequest;
import com.tencentcloudapi.wedata.v20210820.models.GetFileInfoResponse;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One instance wraps one client for one set of credentials and one region; the only instance state
 * is the client field, which is assigned once in the constructor.
 */
public class WedataOpenapiClient {

    /**
     * Every failure in this class is logged at info level, and most catch blocks also print the
     * stack trace to standard error.
     */
    private static final Logger log = LoggerFactory.getLogger(WedataOpenapiClient.class);

    /**
     * Assigned only by the constructor and stays null if setup throws; later calls then fail
     * inside their own try blocks and return their fallback value.
     */
    ExtendWedataClient client;

    /**
     * Builds credentials, an HTTP profile and a client profile, then the extended client. Nothing
     * is rethrown, so the object is still created when setup fails.
     */
    public WedataOpenapiClient(String secretId, String secretKey, String region) {
        // 实例化客户端
        try {
            Credential cred = new Credential(secretId, secretKey);
            HttpProfile httpProfile = new HttpProfile();
            // The endpoint is the setting wedata.endpoint (an http:// value is served over plain
            // HTTP), and region only goes to the client, so one instance serves a single region.
            String endpoint = System.getProperty("wedata.endpoint", "wedata.tencentcloudapi.com");
            if (endpoint.startsWith("http://")) {
                httpProfile.setProtocol("http://");
                endpoint = endpoint.substring("http://".length());
            }
            httpProfile.setEndpoint(endpoint);
            ClientProfile clientProfile = new ClientProfile();
            clientProfile.setHttpProfile(httpProfile);
            client = new ExtendWedataClient(cred, region, clientProfile);
        } catch (Exception e) {
            log.info("WedataOpenapiClient init error: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Returns the Data object of the project response, or null when Data is absent or the call
     * fails; a caller cannot tell these two cases apart.
     */
    public JSONObject DescribeProject(String projectId) {
        DescribeProjectRequest request = new DescribeProjectRequest();
        request.setProjectId(projectId);
        try {
            // Each remote call in this class is preceded by this 50 ms pause. Because the pause is
            // inside the try, an interrupt lands in the catch and the method returns its fallback.
            Thread.sleep(50);
            DescribeProjectResponse resp = client.DescribeProject(request);
            // 输出json格式的字符串回包
            JSONObject response = JSONObject.parseObject(AbstractModel.toJsonString(resp));
            if (!response.containsKey("Data")) {
                return null;
            }

            return response.getJSONObject("Data");
        } catch (Exception e) {
            log.info("WedataOpenapiClient DescribeProject error: " + e.getMessage());
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Unlike the single-object lookups, this returns an empty array instead of null when Data is
     * missing or the call fails, so callers can iterate without a null check.
     */
    public JSONArray DescribeWorkflowListByProjectId(String projectId) {
        DescribeWorkflowListByProjectIdRequest request = new DescribeWorkflowListByProjectIdRequest();
        request.setProjectId(projectId);
        try {
            Thread.sleep(50);
            DescribeWorkflowListByProjectIdResponse resp = client.DescribeWorkflowListByProjectId(request);
            // 输出json格式的字符串回包
            JSONObject responseJson = JSONObject.parseObject(AbstractModel.toJsonString(resp));
            if (responseJson.containsKey("Data")) {
                return responseJson.getJSONArray("Data");
            }
        } catch (Exception e) {
            log.info("WedataOpenapiClient DescribeWorkflowListByProjectId error: " + e.getMessage());
            e.printStackTrace();
        }
        return new JSONArray();
    }

    /**
     * Returns the Data object for one workflow, or null when it is absent or the call fails.
     */
    public JSONObject DescribeWorkflowInfoById(String projectId, String workflowId) {
        DescribeWorkflowInfoByIdRequest request = new DescribeWorkflowInfoByIdRequest();
        request.setProjectId(projectId);
        request.setWorkflowId(workflowId);
        try {
            Thread.sleep(50);
            DescribeWorkflowInfoByIdResponse resp = client.DescribeWorkflowInfoById(request);
            // 输出json格式的字符串回包
            JSONObject response = JSONObject.parseObject(AbstractModel.toJsonString(resp));
            if (!response.containsKey("Data")) {
                return null;
            }

            return response.getJSONObject("Data");
        } catch (Exception e) {
            log.info("WedataOpenapiClient DescribeWorkflowInfoById error: " + e.getMessage());
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Same shape as DescribeWorkflowInfoById, but for the canvas of a workflow: the Data object,
     * or null.
     */
    public JSONObject DescribeWorkflowCanvasInfo(String projectId, String workflowId) {
        DescribeWorkflowCanvasInfoRequest request = new DescribeWorkflowCanvasInfoRequest();
        request.setProjectId(projectId);
        request.setWorkflowId(workflowId);
        try {
            Thread.sleep(50);
            DescribeWorkflowCanvasInfoResponse resp = client.DescribeWorkflowCanvasInfo(request);
            // 输出json格式的字符串回包
            JSONObject response = JSONObject.parseObject(AbstractModel.toJsonString(resp));
            if (!response.containsKey("Data")) {
                return null;
            }

            return response.getJSONObject("Data");
        } catch (Exception e) {
            log.info("WedataOpenapiClient DescribeWorkflowCanvasInfo error: " + e.getMessage());
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Looks up the dependencies of several tasks in one request and returns the Data array, or
     * null on a missing field or a failure, which differs from the empty-array fallback of
     * DescribeWorkflowListByProjectId.
     */
    public JSONArray DescribeDependTaskLists(String projectId, List<String> nodeIds) {
        DescribeDependTaskListsRequest request = new DescribeDependTaskListsRequest();
        request.setProjectId(projectId);
        // This conversion runs before the try, so a null list throws NullPointerException to the
        // caller instead of being logged. An empty list sends an empty id array.
        request.setTaskIds(nodeIds.toArray(new String[0]));
        try {
            Thread.sleep(50);
            DescribeDependTaskListsResponse resp = client.DescribeDependTaskLists(request);
            // 输出json格式的字符串回包
            JSONObject response = JSONObject.parseObject(AbstractModel.toJsonString(resp));
            if (!response.containsKey("Data")) {
                return null;
            }

            return response.getJSONArray("Data");
        } catch (Exception e) {
            log.info("WedataOpenapiClient DescribeDependTaskLists error: " + e.getMessage());
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns the Data object of the script response, or null.
     */
    public JSONObject DescribeTaskScript(String projectId, String nodeId) {
        DescribeTaskScriptRequest request = new DescribeTaskScriptRequest();
        request.setProjectId(projectId);
        request.setTaskId(nodeId);
        try {
            Thread.sleep(50);
            DescribeTaskScriptResponse resp = client.DescribeTaskScript(request);
            // 输出json格式的字符串回包
            JSONObject response = JSONObject.parseObject(AbstractModel.toJsonString(resp));
            if (!response.containsKey("Data")) {
                return null;
            }

            return response.getJSONObject("Data");
        } catch (Exception e) {
            log.info("WedataOpenapiClient DescribeTaskScript error: " + e.getMessage());
            // This catch returns at once and, unlike the others, prints no stack trace.
            return null;
        }
    }

    /**
     * Collects data-source rows page by page, 10 rows per page starting at page 1, and returns
     * them all in page order.
     */
    public JSONArray DescribeDataSourceList(String projectId) {
        PageUtil.Paginator paginator = new PageUtil.Paginator();
        paginator.setPageSize(10);
        paginator.setPageNum(1);

        // The page callback fills result directly, so rows from pages already fetched remain even
        // if a later page fails.
        JSONArray result = new JSONArray();

        try {
            // 使用分页工具类
            PageUtil.doPaginate(paginator, p -> {
                try {
                    DescribeDataSourceListRequest request = new DescribeDataSourceListRequest();
                    // toUnsignedLong widens the int page number for the Long-typed request field;
                    // pages 1, 2 and 3 become 1L, 2L and 3L.
                    request.setPageNumber(Integer.toUnsignedLong(p.getPageNum()));
                    request.setPageSize(Integer.toUnsignedLong(p.getPageSize()));
                    Thread.sleep(50);
                    DescribeDataSourceListResponse resp = client.DescribeDataSourceList(request);
                    // 输出json格式的字符串回包
                    JSONObject response = JSONObject.parseObject(AbstractModel.toJsonString(resp));
                    // A response without a Data object throws here. The inner catch then makes
                    // this page's callback return null.
                    JSONArray items = response.getJSONObject("Data").getJSONArray("Rows");

                    if (items == null) {
                        items = new JSONArray();
                    }

                    items.forEach(item -> {
                        // The cast expects every row to be an object. A non-object row throws
                        // ClassCastException, and the rows of this page that came before it have
                        // already been added to result.
                        result.add((JSONObject) item);
                    });

                    // count is the number of rows on this page, not a server-side total; a full
                    // page reports 10 and an empty page reports 0.
                    Integer count = items.size();

                    // 转换结果
                    PageUtil.PaginateResult<JSONObject> paginateResult = new PageUtil.PaginateResult<>();
                    paginateResult.setPageNum(p.getPageNum());
                    paginateResult.setPageSize(p.getPageSize());
                    // The page result carries a converted copy of the same rows that were already
                    // appended to result.
                    paginateResult.setData(items.toJavaList(JSONObject.class));
                    // TotalCount为0时，分页组件不继续向后翻页了
                    paginateResult.setTotalCount(count);

                    return paginateResult;
                } catch (Exception e) {
                    log.info("WedataOpenapiClient DescribeDataSourceList error: " + e.getMessage());
                    e.printStackTrace();
                    return null;
                }

            });
        } catch (Exception e) {
            log.info("WedataOpenapiClient DescribeDataSourceList error: " + e.getMessage());
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Requests the folder tree with workflows, tasks, virtual tasks, task folders and code
     * templates included. It returns the whole response object, not just Data, after decoding its
     * Params strings, or null on failure.
     */
    public JSONObject DescribeDsFolderTree(String projectId) {
        DescribeDsFolderTreeRequest req = new DescribeDsFolderTreeRequest();
        req.setProjectId(projectId);
        req.setIncludeWorkflow(true);
        req.setIncludeTask(true);
        req.setIncludeVirtualTask(true);
        req.setIncludeTaskFolder(true);
        req.setIncludeCodeTemplate(true);
        // 返回的resp是一个DescribeDsFolderTreeResponse的实例，与请求对象对应
        try {
            Thread.sleep(50);
            DescribeDsFolderTreeResponse resp = client.DescribeDsFolderTree(req);
            // 输出json格式的字符串回包
            JSONObject response = JSONObject.parseObject(AbstractModel.toJsonString(resp));
            // Mutates the response in place; any decode or parse error thrown here is caught below
            // and yields null.
            DecodeAllParamsInDataJson(response);

            return response;
        } catch (Exception e) {
            log.info("WedataOpenapiClient DescribeDsFolderTree error: " + e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Recursive depth-first walk that mutates each node. A Params string is decoded and parsed,
     * and the resulting object replaces it; then every element of a non-empty Children array and
     * of a non-empty Data array is visited the same way. For example, {Params:"<enc>",
     * Children:[{Params:"<enc>"}]} ends with both Params values as objects. Keys that are missing
     * are skipped, and errors are not caught here.
     */
    private void DecodeAllParamsInDataJson(JSONObject dataJson) {
        if (dataJson.containsKey("Params")) {
            JSONObject params = JSONObject.parseObject(TencentBase64.decode(dataJson.getString("Params")));
            dataJson.put("Params", params);
        }

        if (dataJson.containsKey("Children") && !dataJson.getJSONArray("Children").isEmpty()) {
            // The array is read again on every pass. Visiting a child only replaces that child's
            // Params, so the size does not change during the loop.
            for (int i = 0; i < dataJson.getJSONArray("Children").size(); i++) {
                DecodeAllParamsInDataJson(dataJson.getJSONArray("Children").getJSONObject(i));
            }
        }

        if (dataJson.containsKey("Data") && !dataJson.getJSONArray("Data").isEmpty()) {
            for (int i = 0; i < dataJson.getJSONArray("Data").size(); i++) {
                DecodeAllParamsInDataJson(dataJson.getJSONArray("Data").getJSONObject(i));
            }
        }
    }

    /**
     * Unlike the other lookups, this returns the full serialized response as a JSON string rather
     * than a parsed object or field, or null on failure.
     */
    public String GetFileInfo(String projectId, String filePath) {
        GetFileInfoRequest req = new GetFileInfoRequest();
        req.setProjectId(projectId);
        req.setFilePath(filePath);
        try {
            Thread.sleep(50);
            GetFileInfoResponse resp = client.GetFileInfo(req);
            // 输出json格式的字符串回包
            return AbstractModel.toJsonString(resp);
        } catch (Exception e) {
            log.info("WedataOpenapiClient GetFileInfo error: " + e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Pages through batch-operation records 10 at a time. Page and size are sent as strings, so
     * page 1 goes out as "1" and size as "10".
     */
    public JSONArray DescribeBatchOperateTask(String projectId) {
        PageUtil.Paginator paginator = new PageUtil.Paginator();
        paginator.setPageSize(10);
        paginator.setPageNum(1);

        JSONArray result = new JSONArray();

        try {
            // 使用分页工具类
            PageUtil.doPaginate(paginator, p -> {
                try {
                    DescribeBatchOperateTaskRequest request = new DescribeBatchOperateTaskRequest();
                    request.setProjectId(projectId);
                    request.setPage(String.valueOf(p.getPageNum()));
                    request.setSize(String.valueOf(p.getPageSize()));
                    Thread.sleep(50);
                    DescribeBatchOperateTaskResponse resp = client.DescribeBatchOperateTask(request);
                    // 输出json格式的字符串回包
                    JSONObject response = JSONObject.parseObject(AbstractModel.toJsonString(resp));
                    // Rows are read from Data.Items here, while data-source rows come from
                    // Data.Rows.
                    JSONArray items = response.getJSONObject("Data").getJSONArray("Items");

                    if (items == null) {
                        items = new JSONArray();
                    }

                    items.forEach(item -> {
                        result.add((JSONObject) item);
                    });

                    Integer count = items.size();
                    // 转换结果
                    PageUtil.PaginateResult<JSONObject> paginateResult = new PageUtil.PaginateResult<>();
                    paginateResult.setPageNum(p.getPageNum());
                    paginateResult.setPageSize(p.getPageSize());
                    paginateResult.setData(items.toJavaList(JSONObject.class));
                    // TotalCount为0时，分页组件不继续向后翻页了
                    paginateResult.setTotalCount(count);

                    return paginateResult;
                } catch (Exception e) {
                    log.info("WedataOpenapiClient DescribeBatchOperateTask error: " + e.getMessage());
                    e.printStackTrace();
                    return null;
                }
            });
        } catch (Exception e) {
            log.info("WedataOpenapiClient DescribeBatchOperateTask error: " + e.getMessage());
            e.printStackTrace();
        }
        return result;

    }

    /**
     * Pages through the project's integration tasks 10 at a time and returns the summary rows
     * collected from every page.
     */
    public JSONArray DescribeIntegrationTasks(String projectId) {
        PageUtil.Paginator paginator = new PageUtil.Paginator();
        paginator.setPageSize(10);
        paginator.setPageNum(1);

        JSONArray result = new JSONArray();

        try {
            // 使用分页工具类
            PageUtil.doPaginate(paginator, p -> {
                try {
                    DescribeIntegrationTasksRequest request = new DescribeIntegrationTasksRequest();
                    request.setProjectId(projectId);
                    request.setPageNumber(Integer.toUnsignedLong(p.getPageNum()));
                    request.setPageSize(Integer.toUnsignedLong(p.getPageSize()));
                    Thread.sleep(50);
                    DescribeIntegrationTasksResponse resp = client.DescribeIntegrationTasks(request);
                    // 输出json格式的字符串回包
                    JSONObject response = JSONObject.parseObject(AbstractModel.toJsonString(resp));
                    // Integration-task rows sit in the top-level TaskInfoSet, not under Data; a
                    // missing set counts as an empty page.
                    JSONArray items = response.getJSONArray("TaskInfoSet");

                    if (items == null) {
                        items = new JSONArray();
                    }

                    items.forEach(item -> {
                        result.add((JSONObject) item);
                    });

                    Integer count = items.size();
                    // 转换结果
                    PageUtil.PaginateResult<JSONObject> paginateResult = new PageUtil.PaginateResult<>();
                    paginateResult.setPageNum(p.getPageNum());
                    paginateResult.setPageSize(p.getPageSize());
                    paginateResult.setData(items.toJavaList(JSONObject.class));
                    // TotalCount为0时，分页组件不继续向后翻页了
                    paginateResult.setTotalCount(count);

                    return paginateResult;
                } catch (Exception e) {
                    log.info("WedataOpenapiClient DescribeBatchOperateTask error: " + e.getMessage());
                    e.printStackTrace();
                    return null;
                }
            });
        } catch (Exception e) {
            log.info("WedataOpenapiClient DescribeBatchOperateTask error: " + e.getMessage());
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Lists all integration tasks, then fetches each task's detail with a separate call and keeps
     * the list order. Tasks whose detail lookup returns null are dropped, so five listed tasks
     * with one failed lookup give four details. The pauses alone add 50 ms per task, and if the
     * listing fails the result is empty.
     */
    public JSONArray DescribeIntegrationTasksDetails(String projectId) {
        JSONArray totalList = DescribeIntegrationTasks(projectId);
        JSONArray resultList = new JSONArray();
        if (totalList.size() > 0) {
            totalList.forEach(item -> {
                JSONObject task = (JSONObject) item;
                // A row without TaskId sends a null task id to the lookup.
                JSONObject taskDetail = DescribeIntegrationTask(projectId, task.getString("TaskId"));
                if (taskDetail != null) {
                    resultList.add(taskDetail);
                }
            });
        }
        return resultList;
    }

    /**
     * Returns the TaskInfo object of one integration task, or null when it is absent or the call
     * fails.
     */
    public JSONObject DescribeIntegrationTask(String projectId, String taskId) {
        DescribeIntegrationTaskRequest req = new DescribeIntegrationTaskRequest();
        req.setProjectId(projectId);
        req.setTaskId(taskId);
        try {
            Thread.sleep(50);
            DescribeIntegrationTaskResponse resp = client.DescribeIntegrationTask(req);
            // 输出json格式的字符串回包
            JSONObject response = JSONObject.parseObject(AbstractModel.toJsonString(resp));
            // The null check covers a serialized response that parses to null.
            if (response == null || !response.containsKey("TaskInfo")) {
                return null;
            }
            return response.getJSONObject("TaskInfo");
        } catch (Exception e) {
            log.info("WedataOpenapiClient DescribeIntegrationTask error: " + e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Fetches the parent-folder tree of one task and applies the same in-place Params decoding as
     * DescribeDsFolderTree, returning the whole response or null.
     */
    public JSONObject DescribeDsParentFolderTree(String projectId, String taskId) {
        DescribeDsParentFolderTreeRequest req = new DescribeDsParentFolderTreeRequest();
        req.setProjectId(projectId);
        req.setTaskId(taskId);
        try {
            Thread.sleep(50);
            DescribeDsParentFolderTreeResponse resp = client.DescribeDsParentFolderTree(req);
            // 输出json格式的字符串回包
            JSONObject response = JSONObject.parseObject(AbstractModel.toJsonString(resp));
            DecodeAllParamsInDataJson(response);

            return response;
        } catch (Exception e) {
            log.info("WedataOpenapiClient DescribeDsParentFolderTree error: " + e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The custom Ds requests go through the extended client, which already returns a JSONObject,
     * so the result is passed back with no field extraction; null on failure.
     */
    public JSONObject DescribeTaskDetailDs(String projectId, String taskId) {
        DescribeTaskDetailDsRequest req = new DescribeTaskDetailDsRequest();
        req.setProjectId(projectId);
        req.setTaskId(taskId);
        try {
            Thread.sleep(50);
            JSONObject resp = client.DescribeTaskDetailDs(req);
            // 输出json格式的字符串回包
            return resp;
        } catch (Exception e) {
            log.info("WedataOpenapiClient DescribeTaskDetailDs error: " + e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same pattern as DescribeTaskDetailDs, for the parameters of one task.
     */
    public JSONObject DescribeTaskParamDs(String projectId, String taskId) {
        DescribeTaskParamDsRequest req = new DescribeTaskParamDsRequest();
        req.setProjectId(projectId);
        req.setTaskId(taskId);
        try {
            Thread.sleep(50);
            JSONObject resp = client.DescribeTaskParamDs(req);
            // 输出json格式的字符串回包
            return resp;
        } catch (Exception e) {
            log.info("WedataOpenapiClient DescribeTaskParamDs error: " + e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sends the scheduling fields (cycle step and type, delay, action, start time and execution
     * window) with the project id, and returns the client's JSONObject unchanged.
     */
    public JSONObject GenCronAndSchedulerDesc(String projectId, Integer cycleStep, String cycleType,
                                              Integer delayTime,
                                              String taskAction, String startTime, String executionStartTime,
                                              String executionEndTime) {
        GenCronAndSchedulerDescRequest req = new GenCronAndSchedulerDescRequest();

        req.setCycleStep(cycleStep);
        req.setCycleType(cycleType);
        req.setDelayTime(delayTime);
        req.setTaskAction(taskAction);
        req.setStartTime(startTime);
        req.setProjectId(projectId);
        req.setExecutionStartTime(executionStartTime);
        req.setExecutionEndTime(executionEndTime);

        try {
            Thread.sleep(50);
            JSONObject resp = client.GenCronAndSchedulerDesc(req);
            // 输出json格式的字符串回包
            return resp;
        } catch (TencentCloudSDKException e) {
            // SDK errors are logged with their request id and without a stack trace; the other
            // exceptions below print one. Both paths return null.
            log.info("WedataOpenapiClient GenCronAndSchedulerDesc error: " + e.getMessage() + " Request Id: " +
                    e.getRequestId());
        } catch (Exception e) {
            log.info("WedataOpenapiClient GenCronAndSchedulerDesc error: " + e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the client's JSONObject for the parameters of one workflow, or null on failure.
     */
    public JSONObject DescribeWorkflowParamDs(String projectId, String workflowId) {
        DescribeWorkflowParamDsRequest req = new DescribeWorkflowParamDsRequest();
        req.setProjectId(projectId);
        req.setWorkflowId(workflowId);
        try {
            Thread.sleep(50);
            JSONObject resp = client.DescribeWorkflowParamDs(req);
            // 输出json格式的字符串回包
            return resp;
        } catch (Exception e) {
            log.info("WedataOpenapiClient DescribeWorkflowParamDs error: " + e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the client's JSONObject for the canvas of one workflow, or null on failure.
     */
    public JSONObject DescribeWorkflowCanvasInfoDs(String projectId, String workflowId) {
        DescribeWorkflowCanvasInfoDsRequest req = new DescribeWorkflowCanvasInfoDsRequest();
        req.setProjectId(projectId);
        req.setWorkflowId(workflowId);
        try {
            Thread.sleep(50);
            JSONObject resp = client.DescribeWorkflowCanvasInfoDs(req);
            // 输出json格式的字符串回包
            return resp;
        } catch (Exception e) {
            log.info("WedataOpenapiClient DescribeWorkflowCanvasInfoDs error: " + e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the top-level FolderList array, or null when it is absent or the call fails.
     */
    public JSONArray FindAllFolder(String projectId) {
        FindAllFolderRequest req = new FindAllFolderRequest();
        req.setProjectId(projectId);
        try {
            Thread.sleep(50);
            FindAllFolderResponse resp = client.FindAllFolder(req);
            // 输出json格式的字符串回包
            JSONObject response = JSONObject.parseObject(AbstractModel.toJsonString(resp));
            if (!response.containsKey("FolderList")) {
                return null;
            }
            return response.getJSONArray("FolderList");
        } catch (Exception e) {
            log.info("WedataOpenapiClient FindAllFolder error: " + e.getMessage());
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Pages through the project's parameters that match keyWords, 10 per page, and collects the
     * rows from Data.Items of the client's JSONObject.
     */
    public JSONArray DescribeProjectParamDsPage(String projectId, String keyWords) {
        PageUtil.Paginator paginator = new PageUtil.Paginator();
        paginator.setPageSize(10);
        paginator.setPageNum(1);

        JSONArray result = new JSONArray();

        try {
            // 使用分页工具类
            PageUtil.doPaginate(paginator, p -> {
                try {
                    DescribeProjectParamDsPageRequest request = new DescribeProjectParamDsPageRequest();
                    request.setProjectId(projectId);
                    // Page number and size are passed as ints without conversion, unlike the
                    // Long-typed requests above.
                    request.setPageNumber(p.getPageNum());
                    request.setPageSize(p.getPageSize());
                    request.setKeyWords(keyWords);
                    Thread.sleep(50);
                    JSONObject response = client.DescribeProjectParamDsPage(request);
                    JSONArray items = response.getJSONObject("Data").getJSONArray("Items");

                    if (items == null) {
                        items = new JSONArray();
                    }

                    // Appends each row of the page to result in order before the page result is
                    // built.
                    for (int i = 0; i < items.size(); i++) {
                        JSONObject item = items.getJSONObject(i);

                        result.add(item);
                    }

                    Integer count = items.size();

                    // 转换结果
                    PageUtil.PaginateResult<JSONObject> paginateResult = new PageUtil.PaginateResult<>();
                    paginateResult.setPageNum(p.getPageNum());
                    paginateResult.setPageSize(p.getPageSize());
                    paginateResult.setData(items.toJavaList(JSONObject.class));
                    // TotalCount为0时，分页组件不继续向后翻页了
                    paginateResult.setTotalCount(count);

                    return paginateResult;
                } catch (Exception e) {
                    log.info("WedataOpenapiClient DescribeDataSourceList error: " + e.getMessage());
                    e.printStackTrace();
                    return null;
                }

            });
        } catch (Exception e) {
            log.info("WedataOpenapiClient DescribeDataSourceList error: " + e.getMessage());
            e.printStackTrace();
        }
        return result;
    }
}
