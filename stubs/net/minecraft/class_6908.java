// Stand-in for Minecraft's BiomeTags (class_6908): the tags the mod reads, by what it uses them for.
package net.minecraft;

/**
 * Only ten biome tags are defined here, while Minecraft's BiomeTags holds many more.
 */
public class class_6908 {
    public static final class_6862<class_1959> field_36509 = of("is_deep_ocean");
    public static final class_6862<class_1959> field_36508 = of("is_ocean");
    public static final class_6862<class_1959> field_36510 = of("is_beach");
    public static final class_6862<class_1959> field_36516 = of("is_jungle");
    public static final class_6862<class_1959> field_36513 = of("is_badlands");
    public static final class_6862<class_1959> field_37392 = of("is_savanna");
    public static final class_6862<class_1959> field_36515 = of("is_taiga");
    public static final class_6862<class_1959> field_36512 = of("is_mountain");
    public static final class_6862<class_1959> field_36514 = of("is_hill");
    public static final class_6862<class_1959> field_36517 = of("is_forest");

    private static class_6862<class_1959> of(String path) {
        return class_6862.method_40092(class_7924.field_41236, class_2960.method_60655("minecraft", path));
    }
}
