package com.lorridor.core.repositories;

/**
 * Reference to a component (its template) in a component repository.
 */
public interface IComponentReference {
}
