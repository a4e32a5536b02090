/*
 * Plain row model that pairs a dictionary name with a flag saying whether that dictionary is
 * downloaded.
 */
package app.keyboard.adapters;

public class DictionaryItem {
	public String name;
	public boolean downloaded;

    public DictionaryItem(String name, boolean downloaded) {
        this.name = name;
        this.downloaded = downloaded;
    }
}
