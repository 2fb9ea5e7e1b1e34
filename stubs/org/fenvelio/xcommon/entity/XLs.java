// stands in for the maker's xcommon library: a list entity
package org.fenvelio.xcommon.entity;

import java.util.List;

import org.fenvelio.xcommon.base.XObject;

// list
public class XLs extends XObject {
    private static final long serialVersionUID = 1L;

    List<?> ls;

    // constructor (list)
    public XLs(List<?> ls) {
        this.ls = ls;
    }
}
