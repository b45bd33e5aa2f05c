package fendebex.framework.enumtype;

/**
 * User functions a plugin may report as supported through FendeBexUser.isSupportFunction.
 */
public enum UserFunctionType {
	kUserFuncTypeLogIn,
}
