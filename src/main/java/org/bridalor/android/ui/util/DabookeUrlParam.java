package org.bridalor.android.ui.util;

import java.io.Serializable;

/**
 * The parameters of one book download (dabook://ebookdown link or the store's policy XML).
 * Stored Base64-serialised in CM_DRM_LICENSE, so the class name and serialVersionUID stay fixed.
 */
public class DabookeUrlParam implements Serializable {

	private static final long serialVersionUID = 1L;

	public String SPID = "";
	public String SPCID = "";
	public String SPLID = "";
	public String PLuserID = "";
	public String Content_path = "";
	public String drm = "";
	public String end_date = "";
	/** The downloaded (still encrypted) original kept for KM/OM books. */
	public String talsara_local_path = "";
}
