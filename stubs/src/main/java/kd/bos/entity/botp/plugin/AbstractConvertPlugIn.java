// Stand-in for the host platform's conversion plug-in base: the engine sets the target type and
// options, then calls the events in the order they are declared here.
package kd.bos.entity.botp.plugin;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.botp.plugin.args.AfterBuildQueryParemeterEventArgs;
import kd.bos.entity.botp.plugin.args.AfterConvertEventArgs;
import kd.bos.entity.botp.plugin.args.AfterFieldMappingEventArgs;
import kd.bos.entity.botp.plugin.args.AfterGetSourceDataEventArgs;

public abstract class AbstractConvertPlugIn {
	private DynamicObjectType tgtMainType;
	private ConvertOption option;

	public void initialize(DynamicObjectType tgtMainType, ConvertOption option) {
		this.tgtMainType = tgtMainType;
		this.option = option;
	}

	public DynamicObjectType getTgtMainType() {
		return tgtMainType;
	}

	public ConvertOption getOption() {
		return option;
	}

	public void afterBuildQueryParemeter(AfterBuildQueryParemeterEventArgs e) {
	}

	public void afterGetSourceData(AfterGetSourceDataEventArgs e) {
	}

	public void afterFieldMapping(AfterFieldMappingEventArgs e) {
	}

	public void afterConvert(AfterConvertEventArgs e) {
	}
}
