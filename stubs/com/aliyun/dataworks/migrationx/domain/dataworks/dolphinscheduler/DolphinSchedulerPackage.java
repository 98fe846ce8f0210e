/*
 * Stand-in for the migration transformer's DolphinScheduler package (a separate product of the maker's, not to be
 * had here): the source package the transformer reads (its package file), and one export loaded into memory by the
 * package loaders. P project, PD process definition, DS data source, RI resource, UF UDF function.
 */
package com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.aliyun.dataworks.migrationx.domain.dataworks.standard.objects.Package;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class DolphinSchedulerPackage<P, PD, DS, RI, UF> extends Package {
    /**
     * the export folder; resource files lie under its resource/ folder
     */
    private File packageRoot;
    private List<P> projects = new ArrayList<>();
    /**
     * process definitions by project name
     */
    private Map<String, List<PD>> processDefinitions = new HashMap<>();
    private List<DS> datasources = new ArrayList<>();
    /**
     * the resource tree
     */
    private List<RI> resources = new ArrayList<>();
    private List<UF> udfFuncs = new ArrayList<>();
}
