/*
 * Maps an Entries element whose Entry children sit directly inside it into a list, which can be
 * null when none are present.
 */
package ua.bridera.clientandroie.serialized_objects;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "Entries")
public class RespAutocomplite {

    @ElementList(inline = true, name = "Entry", required = false)
    public List<RespEntry> respEntries;
}
