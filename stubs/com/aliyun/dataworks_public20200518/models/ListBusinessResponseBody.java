/*
 * Stand-in for the DataWorks OpenAPI SDK's ListBusiness response body (the maker's SDK, not to be had here): one listed
 * business flow.
 */
package com.aliyun.dataworks_public20200518.models;

public class ListBusinessResponseBody {

    /**
     * Only businessId has a getter here; the SDK class has one for every field.
     */
    public static class ListBusinessResponseBodyDataBusiness {
        public String businessName;
        public Long businessId;

        public Long getBusinessId() {
            return businessId;
        }
    }
}
