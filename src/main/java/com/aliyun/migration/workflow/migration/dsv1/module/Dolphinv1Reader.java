/*
 * Serves as the DolphinScheduler v1 reader plugin. `init` stores the task context and chooses a
 * handler from the reader datasource's operator type, then initializes that handler. `preCheck`
 * and `read` delegate to the handler, and `read` also saves the returned package on the task
 * context. `init` must run first, because the handler field stays null until it does.
 */
package com.aliyun.migration.workflow.migration.dsv1.module;

import com.alibaba.cola.dto.Response;
import com.aliyun.migration.api.WorkflowProjectPackage;
import com.aliyun.migration.api.context.TaskContext;
import com.aliyun.migration.api.plugin.Reader;
import com.aliyun.migration.teleport.common.element.meta.Datasource;
import com.aliyun.migration.workflow.migration.common.AbstractReader;
import com.aliyun.migration.workflow.migration.dsv1.handle.AbstractDolphinv1Handler;
import com.aliyun.migration.workflow.migration.dsv1.handle.Dolphinv1FileHandler;
import com.aliyun.migration.workflow.migration.dsv1.handle.Dolphinv1OpenApiHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Dolphinv1Reader extends AbstractReader {
	private final static Logger log = LoggerFactory.getLogger(Dolphinv1Reader.class);
	
	private AbstractDolphinv1Handler dolphinv1Handler;
	
	@Override
	public Reader init(TaskContext taskContext) {
		setTaskContext(taskContext);
		optimalizeReader();
		Datasource scheduleDataSource = taskContext.getReaderDatasource();
		supplyDataSourceOperatorType(scheduleDataSource);
		// `AUTO` selects the OpenAPI handler. Any other operator type, including null, falls
		// through to the file handler.
		if (scheduleDataSource.getOperaterType() == Datasource.OperaterType.AUTO) {
			dolphinv1Handler = new Dolphinv1OpenApiHandler(scheduleDataSource, taskContext);
		} else {
			dolphinv1Handler = new Dolphinv1FileHandler(scheduleDataSource, taskContext);
		}
		dolphinv1Handler.init();
		return this;
	}
	
	@Override
	public Response preCheck(Datasource scheduleDataSource) {
		return dolphinv1Handler.preCheck(scheduleDataSource);
	}
	
	@Override
	public WorkflowProjectPackage read() throws Exception {
		WorkflowProjectPackage workflowProjectPackage = dolphinv1Handler.read();
		taskContext.setWorkflowProjectPackage(workflowProjectPackage);
		return workflowProjectPackage;
	}
}
