/*
 * Describes a package release: URL, what's-new text, version name and code, and build number.
 */
package net.renretra.entities.utilities;

public class RenretraPackageInfo {
    
    public String Url; 
    public String WhatsNew;
    public String VersionName;
    public int VersionCode;
    public String BuildNumber;
}
