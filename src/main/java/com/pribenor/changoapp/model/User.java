/*
 * Wraps a persistence-layer User entity, which the instance initializer creates empty, and gets
 * its UserDetail from whichever entity is currently set.
 */
package com.pribenor.changoapp.model;

import com.pribenor.changoapp.entity.UserDetail;

public class User {

	private com.pribenor.changoapp.entity.User entity;

	{
		this.entity = new com.pribenor.changoapp.entity.User();
	}

	public UserDetail getUserDetail() {
		
		return this.getEntity().getUserDetail();
	}

	public com.pribenor.changoapp.entity.User getEntity() {
		return entity;
	}

	public void setEntity(com.pribenor.changoapp.entity.User entity) {
		this.entity = entity;
	}

}
