/*
 * String identifiers for the DRM types; the accessor and converter compare a book's drmType
 * against these with equals.
 */
package com.welvador.abooka.drm;

public class AbookaDrmTypeConst
{
	public static final String DRM_TYPE_INNODRM = "INNODRM";
	public static final String DRM_TYPE_NONE = "NONE";
	public static final String DRM_TYPE_KPC_TALSARA = "KM";
	public static final String DRM_TYPE_OPMS_TALSARA = "OM";
	public static final String DRM_TYPE_MOADRM = "MOADRM";
}
