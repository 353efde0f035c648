/*
 * Holds one package manifest item's attributes; each starts as an empty string.
 */
package com.welvador.abookalib.epub;

/**
 * package.opf 파일의 <manifest><item> 항목.
 */
public final class ManifestItem2 {
	String id = "";
	String href = "";
	String mediaType = "";
	String fallback = "";
	String fallbackStyle = "";
	String requiredNamespace = "";
	String requiredModules = "";
}
