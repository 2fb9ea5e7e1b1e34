/*
 * Holds one directory entry's name, request-relative link path, byte length and modification time,
 * built through the generated builder by the directory listing.
 */
package org.fenvelio.xdrive;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

import org.fenvelio.xcommon.base.XObject;

@Builder
@Setter
@Getter
@AllArgsConstructor(access = AccessLevel.PACKAGE)
// file properties
class FileProp extends XObject {
    private static final long serialVersionUID = 1L;

    String name;
    String path;
    Long size;
    /**
     * Whole seconds, because the listing divides the millisecond value by 1000.
     */
    Long timeModified;
}
