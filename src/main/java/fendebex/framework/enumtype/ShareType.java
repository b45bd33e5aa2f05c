package fendebex.framework.enumtype;

/**
 * Kinds of share a share plugin is asked for.
 */
public enum ShareType {
	kShareTypeFacebookForLink,
	kShareTypeFacebookForPic,
}
