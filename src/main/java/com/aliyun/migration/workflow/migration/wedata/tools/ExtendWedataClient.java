/*
 * Adds calls to extra WeData actions on top of the Tencent Cloud SDK client. Each public method
 * passes its request and a fixed action name to call. call sends them through the inherited
 * internalRequest and unwraps the reply. The request classes of the custom package supply the
 * parameters through their toMap methods, and every method returns the reply's Response object as
 * a fastjson2 JSONObject, not as a typed model.
 */
package com.aliyun.migration.workflow.migration.wedata.tools;

import com.alibaba.fastjson2.JSONObject;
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
import com.tencentcloudapi.wedata.v20210820.WedataClient;

/**
 * The SDK client plus the WeData actions it has no model for: each sends the request under the action of its own
 * name and returns the "Response" object of the raw answer.
 */
class ExtendWedataClient extends WedataClient {

    /**
     * The credential, region and profile go unchanged to the SDK client, which uses them for every
     * call below.
     */
    ExtendWedataClient(Credential credential, String region, ClientProfile profile) {
        super(credential, region, profile);
    }

    public JSONObject DescribeTaskDetailDs(DescribeTaskDetailDsRequest req) throws TencentCloudSDKException {
        // The action string must match the WeData action exactly, because it is what gets sent;
        // the Java method name itself is not sent.
        return call(req, "DescribeTaskDetailDs");
    }

    public JSONObject DescribeTaskParamDs(DescribeTaskParamDsRequest req) throws TencentCloudSDKException {
        return call(req, "DescribeTaskParamDs");
    }

    public JSONObject GenCronAndSchedulerDesc(GenCronAndSchedulerDescRequest req) throws TencentCloudSDKException {
        return call(req, "GenCronAndSchedulerDesc");
    }

    public JSONObject DescribeWorkflowParamDs(DescribeWorkflowParamDsRequest req) throws TencentCloudSDKException {
        return call(req, "DescribeWorkflowParamDs");
    }

    public JSONObject DescribeWorkflowCanvasInfoDs(DescribeWorkflowCanvasInfoDsRequest req)
        throws TencentCloudSDKException {
        return call(req, "DescribeWorkflowCanvasInfoDs");
    }

    public JSONObject DescribeProjectParamDsPage(DescribeProjectParamDsPageRequest req)
        throws TencentCloudSDKException {
        return call(req, "DescribeProjectParamDsPage");
    }

    private JSONObject call(AbstractModel req, String action) throws TencentCloudSDKException {
        // internalRequest returns the raw reply text, which is parsed, and only its top-level
        // Response object is kept. A reply without one yields null, and a TencentCloudSDKException
        // from the SDK passes through unchanged.
        return JSONObject.parseObject(internalRequest(req, action)).getJSONObject("Response");
    }
}
