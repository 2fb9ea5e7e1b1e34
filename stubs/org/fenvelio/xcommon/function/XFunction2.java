// stands in for the maker's xcommon library: a two-argument function that may throw
package org.fenvelio.xcommon.function;

// function of two
@FunctionalInterface
public interface XFunction2<T, U, R> {
    // apply
    R apply(T t, U u) throws Exception;
}
