package com.welvador.abookalib.epub;

public final class EpubPackage {
	public String uniqueId;
	public String version;
	public Metadata2 metadata;
	/**
	 * manifest holds items looked up by id, and spine holds the reading-order references that
	 * point into it. guide holds the <guide> references.
	 */
	public SpineList manifest;
	public Spine spine;
	public ManifestList guide;


	public EpubPackage()
	{
		uniqueId = "";
		version = "";
		metadata = new Metadata2();
		manifest = new SpineList();
		spine = new Spine();
		guide = new ManifestList();
	}

}
