package com.welvador.abookalib.epub;

/**
 * parentIndex values are list positions, so the temporary list must not be reordered before the
 * tree is rebuilt.
 */
public final class NavPoint2 extends NavItem {
	int parentIndex = -1; // 임시 목록에서 부모 항목의 인덱스 (-1이면 최상위)

	
	public NavPoint2() {
		super();
	}
}
