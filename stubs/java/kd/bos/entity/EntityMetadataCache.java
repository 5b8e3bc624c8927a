// Stand-in for the platform's kd.bos.entity.EntityMetadataCache: typed entity metadata built from metadata/<entity>.json definition files.
package kd.bos.entity;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.*;

/**
 * Definition "kind": "basedata" gives a BasedataEntityType, "query" a QueryEntityType (its "selectFields" map each
 * alias to its display name), none a MainEntityType.
 */
public final class EntityMetadataCache {
    private static final Map<String, MainEntityType> CACHE = new ConcurrentHashMap<>();

    private EntityMetadataCache() {
    }

    public static MainEntityType getDataEntityType(String entityName) {
        MainEntityType type = CACHE.get(entityName);
        if (type == null) {
            type = load(entityName);
            CACHE.putIfAbsent(entityName, type);
            type = CACHE.get(entityName);
        }
        return type;
    }

    public static boolean isDefined(String entityName) {
        return CACHE.containsKey(entityName)
            || EntityMetadataCache.class.getClassLoader().getResource("metadata/" + entityName + ".json") != null;
    }

    private static MainEntityType load(String entityName) {
        String path = "metadata/" + entityName + ".json";
        try (InputStream in = EntityMetadataCache.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) {
                throw new IllegalArgumentException("No definition file " + path + " for entity " + entityName);
            }
            byte[] bytes = com.google.common.io.ByteStreams.toByteArray(in);
            JSONObject def = JSON.parseObject(new String(bytes, StandardCharsets.UTF_8), Feature.OrderedField);
            MainEntityType type = "basedata".equals(def.getString("kind")) ? new BasedataEntityType(entityName)
                : "query".equals(def.getString("kind")) ? new QueryEntityType(entityName)
                : new MainEntityType(entityName);
            // register early so references back to this entity resolve to the same type
            CACHE.putIfAbsent(entityName, type);
            build(type, def, def.containsKey("key") ? def.getString("key") : "fid", null);
            if (type instanceof QueryEntityType) {
                selectFields((QueryEntityType) type, def.getJSONObject("selectFields"));
            }
            return type;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void build(EntityType type, JSONObject def, String pkColumn, String parentColumn) {
        type.setAlias(def.getString("table"));
        type.setPkColumn(pkColumn);
        type.setParentColumn(parentColumn);
        if (def.containsKey("caption")) {
            type.setDisplayName(new LocaleString(def.getString("caption")));
        }
        LongProp pk = new LongProp();
        pk.setName("id");
        pk.setAlias(pkColumn);
        pk.setPrimaryKey(true);
        type.registerProperty(pk);
        if (parentColumn != null) {
            IntegerProp seq = new IntegerProp();
            seq.setName("seq");
            seq.setAlias("fseq");
            type.registerProperty(seq);
        }
        JSONObject fields = def.getJSONObject("fields");
        if (fields != null) {
            for (Map.Entry<String, Object> field : fields.entrySet()) {
                if (!"id".equals(field.getKey())) {
                    type.registerProperty(field(type, field.getKey(), String.valueOf(field.getValue())));
                }
            }
        }
        JSONObject entries = def.getJSONObject("entries");
        if (entries != null) {
            for (Map.Entry<String, Object> entry : entries.entrySet()) {
                EntryType entryType = new EntryType(entry.getKey());
                entryType.setParent(type);
                boolean sub = parentColumn != null;
                build(entryType, (JSONObject) entry.getValue(), sub ? "fdetailid" : "fentryid", sub ? "fentryid" : "fid");
                EntryProp prop = new EntryProp(entry.getKey(), entryType);
                type.registerProperty(prop);
            }
        }
    }

    /**
     * The selected fields of a query entity: "selectFields" maps each alias (a property path such as
     * "person.number") to its display name; without it, each field of the entity is selected under its own name.
     */
    private static void selectFields(QueryEntityType type, JSONObject selectFields) {
        if (selectFields != null) {
            for (Map.Entry<String, Object> field : selectFields.entrySet()) {
                type.getSelectFields().add(new kd.bos.entity.mulentities.QuerySelectField(field.getKey(),
                    String.valueOf(field.getValue())));
            }
            return;
        }
        for (kd.bos.dataentity.metadata.IDataEntityProperty property : type.getProperties()) {
            if (!(property instanceof kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty)) {
                type.getSelectFields().add(new kd.bos.entity.mulentities.QuerySelectField(property.getName(),
                    property.getDisplayName().toString()));
            }
        }
    }

    /**
     * A field from its definition: "type [argument] [col=column] [table=table] [caption=text] [max=number]
     * [ctl=currency field] [default=value]" (max for decimals, ctl for amounts); types are text,
     * mltext, largetext, long, integer, decimal [scale], amount [scale], date, datetime, createdate, modifydate,
     * boolean, combo [v1,v2,...], basedata entity, currency [entity], user, creator, modifier, mulbasedata entity.
     */
    private static DynamicProperty field(EntityType owner, String name, String spec) {
        String[] parts = spec.trim().split("\\s+");
        String kind = parts[0];
        String arg = null;
        String column = null;
        String table = null;
        String caption = null;
        String max = null;
        String control = null;
        String defaultValue = null;
        for (int i = 1; i < parts.length; i++) {
            if (parts[i].startsWith("col=")) {
                column = parts[i].substring(4);
            } else if (parts[i].startsWith("table=")) {
                table = parts[i].substring(6);
            } else if (parts[i].startsWith("caption=")) {
                caption = parts[i].substring(8);
            } else if (parts[i].startsWith("max=")) {
                max = parts[i].substring(4);
            } else if (parts[i].startsWith("ctl=")) {
                control = parts[i].substring(4);
            } else if (parts[i].startsWith("default=")) {
                defaultValue = parts[i].substring(8);
            } else {
                arg = parts[i];
            }
        }
        DynamicProperty prop;
        switch (kind) {
            case "text": prop = new TextProp(); break;
            case "largetext": prop = new LargeTextProp(); break;
            case "mltext": prop = new MuliLangTextProp(); break;
            case "long": prop = new LongProp(); break;
            case "integer": prop = new IntegerProp(); break;
            case "boolean": prop = new BooleanProp(); break;
            case "date": prop = new DateProp(); break;
            case "datetime": prop = new DateTimeProp(); break;
            case "createdate": prop = new CreateDateProp(); break;
            case "modifydate": prop = new ModifyDateProp(); break;
            case "decimal":
            case "amount": {
                DecimalProp decimal = "amount".equals(kind) ? new AmountProp() : new DecimalProp();
                if (arg != null) {
                    decimal.setScale(Integer.parseInt(arg));
                }
                decimal.setDefaultValue(BigDecimal.ZERO);
                if (max != null) {
                    decimal.setMax(new BigDecimal(max));
                }
                if (control != null && decimal instanceof AmountProp) {
                    ((AmountProp) decimal).setControlPropName(control);
                }
                prop = decimal;
                break;
            }
            case "combo": {
                ComboProp combo = new ComboProp();
                if (arg != null) {
                    for (String value : arg.split(",")) {
                        combo.getComboItems().add(new ValueMapItem("", value, new LocaleString(value)));
                    }
                }
                prop = combo;
                break;
            }
            case "basedata":
            case "currency":
            case "user":
            case "creator":
            case "modifier": {
                BasedataProp ref = "currency".equals(kind) ? new CurrencyProp()
                    : "user".equals(kind) ? new UserProp()
                    : "creator".equals(kind) ? new CreaterProp()
                    : "modifier".equals(kind) ? new ModifierProp() : new BasedataProp();
                if (arg != null) {
                    ref.setBaseEntityId(arg);
                }
                if (column == null) {
                    column = "f" + name + "id";
                }
                prop = ref;
                break;
            }
            case "mulbasedata": {
                EntityType rowType = new EntityType(name);
                rowType.setAlias(table != null ? table : owner.getAlias() + "_" + name);
                rowType.setPkColumn("fpkid");
                rowType.setParentColumn(owner.getPkColumn());
                rowType.setParent(owner);
                LongProp pk = new LongProp();
                pk.setName("pkid");
                pk.setAlias("fpkid");
                pk.setPrimaryKey(true);
                rowType.registerProperty(pk);
                BasedataProp ref = new BasedataProp();
                ref.setName("fbasedataid");
                ref.setAlias("fbasedataid");
                ref.setBaseEntityId(arg);
                rowType.registerProperty(ref);
                MulBasedataProp mul = new MulBasedataProp(name, rowType);
                mul.setBaseEntityId(arg);
                mul.setName(name);
                if (caption != null) {
                    mul.setDisplayName(new LocaleString(caption));
                }
                return mul;
            }
            default:
                throw new IllegalArgumentException("Unknown field type " + kind + " of " + owner.getName() + "." + name);
        }
        prop.setName(name);
        if (defaultValue != null) {
            prop.setDefaultValue(prop.convertValue(defaultValue));
        }
        prop.setAlias(column != null ? column : "f" + name);
        prop.setTableGroup(table);
        if (caption != null) {
            prop.setDisplayName(new LocaleString(caption));
        }
        return prop;
    }
}
