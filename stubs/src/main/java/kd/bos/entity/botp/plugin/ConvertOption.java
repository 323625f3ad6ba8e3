// Stand-in for the host platform's conversion options: the conversion's variables.
package kd.bos.entity.botp.plugin;

import java.util.Map;

public class ConvertOption {
	private final Map<String, String> variables;

	public ConvertOption(Map<String, String> variables) {
		this.variables = variables;
	}

	public Map<String, String> getVariables() {
		return variables;
	}
}
