/*
 * Describes device tasks as binding actions that write their class names and task id into an XML
 * request. A task can only be created through DeviceTaskList.addTask, because the constructor is
 * private. The list writes each of its tasks into the "pdvi" node that findNode returns for the
 * user node.
 */
package app.device.config;

import java.util.ArrayList;

import org.w3c.dom.Node;

import app.contact.sync.XmlUtils.XmlRequestBuilder;
import app.water.setup.BindingActions.BindingAction;

public final class DeviceTask
	implements BindingAction
{
	/*
		생성자
	*/
	private 
	DeviceTask(String sdClass, String dClass, int task) {
		this.sdClass=sdClass;
		this.dClass=dClass;
		taskId=task;
	}
	
	/*
		필드들
	*/
	private final
	String sdClass,dClass;
	private final
	int	   taskId;
	
	/*
		인터페이스 구현
	*/
	@Override
	public void writeState(XmlRequestBuilder out, Node user) {
		out.setStringValue(user,"sdclg",sdClass,true);
		out.setStringValue(user,"dclg",dClass,true);
		// The "adclg" field receives sdClass as well, so it always carries the same value as
		// "sdclg".
		out.setStringValue(user,"adclg",sdClass,true);
		out.setIntValue(user,"task",taskId,true);
	}
	
	/*
		하위 클래스
	*/
	public static abstract
	class DeviceTaskList
		extends ArrayList<DeviceTask>
		implements BindingAction
	{
		/**
		 * The task count only sets the initial capacity; the list starts empty until addTask is
		 * called.
		 */
		protected DeviceTaskList(int taskCount) { super(taskCount); }
		
		protected final
		void addTask(String sdClass, String dClass, int task) {
			super.add(new DeviceTask(sdClass,dClass,task));
		}
		
		@Override
		public final void writeState(XmlRequestBuilder out, Node user) {
			// 작업마다 "pdvi" 노드를 따로 구함
			for (DeviceTask task: this) task.writeState(out,out.findNode(user,"pdvi"));
		}
	}
}
