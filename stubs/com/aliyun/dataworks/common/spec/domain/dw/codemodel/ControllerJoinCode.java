/*
 * Stand-in for the DataWorks spec library's join node code (a separate library of the maker's, not to be had here):
 * the upstream branches of a DataWorks join node and the status it ends with, rendered as the node's code JSON.
 */
package com.aliyun.dataworks.common.spec.domain.dw.codemodel;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import lombok.Data;

@Data
public class ControllerJoinCode {
    private List<Branch> branchList = new ArrayList<>();
    private String resultStatus;

    @Data
    public static class Branch {
        /**
         * 0 and, 1 or
         */
        private Integer logic;
        private String node;
        private List<String> runStatus;
    }

    public String getContent() {
        return JSON.toJSONString(JSONObject.of("branchList", branchList, "resultStatus", resultStatus));
    }
}
