package com.talsara.xsync.core;

import java.util.Date;

/**
 * One permission of an XSync licence: its name, a use count (-1 = unlimited) and an optional
 * validity period.
 */
public class Permission {

	private String name;
	private int count;
	private Date beginDate;
	private Date endDate;

	public Permission(String name, int count, Date beginDate, Date endDate) {
		this.name = name;
		this.count = count;
		this.beginDate = beginDate;
		this.endDate = endDate;
	}

	public String getName() {
		return name;
	}

	public int getCount() {
		return count;
	}

	public Date getBeginDate() {
		return beginDate;
	}

	public Date getEndDate() {
		return endDate;
	}
}
