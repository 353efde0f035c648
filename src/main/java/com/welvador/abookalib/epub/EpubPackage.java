package com.welvador.abookalib.epub;

public final class EpubPackage {
	public String uniqueId;
	public String version;
	public Metadata2 metadata;
	/**
	 * spine holds items looked up by id, and spineRefs holds the reading-order references that
	 * point into it.
	 */
	public SpineList spine;
	public Spine spineRefs;
	public ManifestList manifest;


	public EpubPackage()
	{
		uniqueId = "";
		version = "";
		metadata = new Metadata2();
		spine = new SpineList();
		spineRefs = new Spine();
		manifest = new ManifestList();
	}

}
