package app.core;

/**
 * Creates the guide handler of the ROM that DeviceUtils / RomUtils detect (the generic checker for
 * a ROM without its own handler in the build) and stores whether the handler found the ROM adapted.
 */
public class RomConfigFactory {
    private static final RomConfigFactory instance = new RomConfigFactory();

    public static RomConfigFactory getInstance() {
        return instance;
    }

    public RomBase create() {
        RomBase rom;
        if (RomUtils.isVivo()) {
            rom = new VivoRom();
        } else if (DeviceUtils.isSamsungRom()) {
            rom = new SamsungRom();
        } else if (DeviceUtils.isOppoRom()) {
            rom = new OppoRomAuth();
        } else if (DeviceUtils.isFlymeRom()) {
            rom = new FlymeAuthGuide();
        } else if (DeviceUtils.isAmigoRom()) {
            rom = new AmigoRomAuthGuide();
        } else if (DeviceUtils.isKoobeeRom()) {
            rom = new KoobeeRomPermission();
        } else if (DeviceUtils.is360Rom()) {
            rom = new RomAuthGuide();
        } else {
            rom = new RomPermissionChecker();
        }
        rom.adapted = rom.detectVersions();
        SceneIdUtils.log(GuideConfig.logTag, "rom " + rom.getRomName() + " adapted " + rom.adapted);
        return rom;
    }
}
