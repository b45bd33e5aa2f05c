package fendebex.framework.enumtype;

/**
 * Agent functions a plugin may report as supported through FendeBexAgent.isSupportFunction.
 */
public enum AgentFuncType {
	kAgentFuncTypeOnActivityResultHandle,
}
