package com.sb.app.profile.entity;

/**
 * Empty abstract base type. It declares no fields and no methods to implement.
 */
public abstract class AbsEntity {
}
