package net.minecraft.server;

/** Stand-in of the server internals' DamageSource: the causes of damage that NMSDamage and BluePotion look up by name. */
public class DamageSource {
    public static final DamageSource FIRE = new DamageSource("inFire", null), BURN = new DamageSource("onFire", null),
            LAVA = new DamageSource("lava", null), STUCK = new DamageSource("inWall", null),
            DROWN = new DamageSource("drown", null), STARVE = new DamageSource("starve", null),
            CACTUS = new DamageSource("cactus", null), FALL = new DamageSource("fall", null),
            OUT_OF_WORLD = new DamageSource("outOfWorld", null), GENERIC = new DamageSource("generic", null),
            MAGIC = new DamageSource("magic", null), ANVIL = new DamageSource("anvil", null),
            FALLING_BLOCK = new DamageSource("fallingBlock", null);

    public final String name;
    /** The entity that dealt it, if any. */
    public final Entity entity;

    public DamageSource(String name, Entity entity) {
        this.name = name;
        this.entity = entity;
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
