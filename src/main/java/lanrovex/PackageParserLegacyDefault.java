package lanrovex;

import java.io.File;

/**
 * The framework's PackageParser from API 21 to 27: the same calls as from API 28, except that
 * certificates are collected by an instance method taking flags.
 */
public class PackageParserLegacyDefault extends PackageParserApi28 {

    public PackageParserLegacyDefault(File apkFile) {
        super(apkFile);
    }

    @Override
    public void collectCertificates(int flags) {
        call(parser, "collectCertificates", pkg, flags);
    }
}
