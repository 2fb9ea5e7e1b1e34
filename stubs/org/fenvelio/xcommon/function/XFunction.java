// stands in for the maker's xcommon library: a function that may throw
package org.fenvelio.xcommon.function;

// function
@FunctionalInterface
public interface XFunction<T, R> {
    // apply
    R apply(T t) throws Exception;
}
