package net.minecraft.server;

/** Stand-in of the server internals' DamageSource: the causes of damage that NMSDamage and BluePotion look up by name. */
public class DamageSource {
    public static final DamageSource FIRE = cause("inFire"), BURN = cause("onFire"), LAVA = cause("lava"),
            STUCK = cause("inWall"), DROWN = cause("drown"), STARVE = cause("starve"), CACTUS = cause("cactus"),
            FALL = cause("fall"), OUT_OF_WORLD = cause("outOfWorld"), GENERIC = cause("generic"), MAGIC = cause("magic"),
            ANVIL = cause("anvil"), FALLING_BLOCK = cause("fallingBlock");

    public final String name;
    public final Entity entity;

    public DamageSource(String name, Entity entity) {
        this.name = name;
        this.entity = entity;
    }

    private static DamageSource cause(String name) {
        return new DamageSource(name, null);
    }

    public static DamageSource mobAttack(EntityLiving mob) {
        return new DamageSource("mob", mob);
    }

    public static DamageSource playerAttack(EntityHuman player) {
        return new DamageSource("player", player);
    }

    public static DamageSource arrow(EntityArrow arrow, Entity shooter) {
        return new DamageSource("arrow", shooter);
    }

    public static DamageSource fireball(EntityFireball fireball, Entity shooter) {
        return new DamageSource("fireball", shooter);
    }

    public static DamageSource projectile(Entity projectile, Entity shooter) {
        return new DamageSource("thrown", shooter);
    }

    /** Indirect magic, as from a thrown potion. */
    public static DamageSource b(Entity projectile, Entity shooter) {
        return new DamageSource("indirectMagic", shooter);
    }

    /** Thorns. */
    public static DamageSource a(Entity attacker) {
        return new DamageSource("thorns", attacker);
    }

    public static DamageSource explosion(Explosion explosion) {
        return new DamageSource("explosion", explosion.source);
    }
}
