/*
 * String templates for a DataWorks data integration job: a job skeleton plus reader and writer
 * step objects.
 */
package com.ixvono.migration.transform.dw.converter.wedata.convert.node.di.converter;

public class WedataDIConverterCommonConstant {
    /**
     * Job skeleton with an empty steps array, a record error limit of "0", throttled speed at one
     * concurrent channel and "12" mbps, and one hop from the step named Reader to the step named
     * Writer.
     */
    public static final String DATAWORKS_DI_TEMPLATE = "{\n" +
            "    \"type\":\"job\",\n" +
            "    \"version\":\"2.0\",\n" +
            "    \"steps\":[],\n" +
            "    \"setting\":{\n" +
            "        \"errorLimit\":{\n" +
            "            \"record\":\"0\"\n" +
            "        },\n" +
            "        \"speed\":{\n" +
            "            \"throttle\":true,\n" +
            "            \"concurrent\":1,\n" +
            "            \"mbps\":\"12\"\n" +
            "        }\n" +
            "    },\n" +
            "    \"order\":{\n" +
            "        \"hops\":[\n" +
            "            {\n" +
            "                \"from\":\"Reader\",\n" +
            "                \"to\":\"Writer\"\n" +
            "            }\n" +
            "        ]\n" +
            "    }\n" +
            "}";

    /**
     * Reader step object whose name, Reader, matches the hop's from field; its parameter starts
     * empty and its stepType is "stream".
     */
    public static final String DATAWORKS_DI_READER_TEMPLATE = "{\n" +
            "            \"stepType\":\"stream\",\n" +
            "            \"parameter\":{},\n" +
            "            \"name\":\"Reader\",\n" +
            "            \"category\":\"reader\"\n" +
            "        }";

    /**
     * Writer step object named Writer to match the hop's to field, with category writer and an
     * empty parameter.
     */
    public static final String DATAWORKS_DI_WRITER_TEMPLATE = "{\n" +
            "            \"stepType\":\"stream\",\n" +
            "            \"parameter\":{},\n" +
            "            \"name\":\"Writer\",\n" +
            "            \"category\":\"writer\"\n" +
            "        }";
}
