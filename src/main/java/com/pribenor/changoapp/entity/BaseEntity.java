package com.pribenor.changoapp.entity;

/**
 * An empty common supertype, extended by several entity classes here.
 */
public class BaseEntity {
}
