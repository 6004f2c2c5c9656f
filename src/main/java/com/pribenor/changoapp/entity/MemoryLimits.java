package com.pribenor.changoapp.entity;

/**
 * An empty class with no members; unlike its siblings, it does not extend BaseEntity.
 */
public class MemoryLimits {
}
