/*
 * Describes a certification entry that can hold further entries of the same type in child_list, so
 * the entries form a tree. Each entry also carries a select flag. Its fields are public and also
 * have getters and setters.
 */
package com.melvodor.client.android.entity;

import com.melvodor.client.android.base.BaseEvent;

import java.util.List;

public class CertificationEvent extends BaseEvent {
	private static final long serialVersionUID = -1332552087376276005L;
	public String id;
	public String qualificationName;
	/**
	 * Each child is itself a CertificationEvent, so code walking the tree must recurse and handle
	 * a null list at any level.
	 */
	public List<CertificationEvent> child_list;
	public String pic;
	public String audit_status;
	/**
	 * Starts as false and is changed only through the public field or setSelect.
	 */
	public boolean select;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getQualificationName() {
		return qualificationName;
	}

	public void setQualificationName(String qualificationName) {
		this.qualificationName = qualificationName;
	}

	public List<CertificationEvent> getChild_list() {
		return child_list;
	}

	public void setChild_list(List<CertificationEvent> child_list) {
		this.child_list = child_list;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getAudit_status() {
		return audit_status;
	}

	public void setAudit_status(String audit_status) {
		this.audit_status = audit_status;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
	
	
}
