// stands in for the maker's xcommon library: a consumer that may throw
package org.fenvelio.xcommon.function;

// consumer
@FunctionalInterface
public interface XConsumer<T> {
    // accept
    void accept(T t) throws Exception;
}
