// stands in for the maker's xcommon library: the base of its objects
package org.fenvelio.xcommon.base;

import java.io.Serializable;

// base object
public class XObject implements Serializable {
    private static final long serialVersionUID = 1L;
}
