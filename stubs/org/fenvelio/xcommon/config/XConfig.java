// stands in for the maker's xcommon library: key-value settings from a properties file
package org.fenvelio.xcommon.config;

import java.io.FileReader;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Properties;

// config
public class XConfig {
    final String name;
    final Properties props;

    // constructor (name): reads <name>.properties from the working directory
    public XConfig(String name) {
        this.name = name;
        props = new Properties();
        try (var reader = new FileReader(name + ".properties")) {
            props.load(reader);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // constructor (name, properties)
    public XConfig(String name, Properties props) {
        this.name = name;
        this.props = props;
    }

    // get name
    public String getName() {
        return name;
    }

    // get string
    public String getStr(String key) {
        return props.getProperty(key);
    }

    // get string, or the default when missing
    public String getStr(String key, String value) {
        return props.getProperty(key, value);
    }

    // get int
    public int getInt(String key) {
        return Integer.parseInt(getStr(key));
    }
}
