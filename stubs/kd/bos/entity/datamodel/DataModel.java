// Stand-in for the low-code platform API (see README): in memory, only what the plug-ins call.
package kd.bos.entity.datamodel;

import java.util.Collection;
import java.util.Objects;
import java.util.function.Consumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.orm.DataStore;

/** The data of one page: its object of the form's entity type; a changed field is reported. */
public class DataModel implements IDataModel {
    private final MainEntityType type;
    private final Consumer<PropertyChangedArgs> onChange;
    private DynamicObject dataEntity;
    private boolean dataChanged;

    public DataModel(MainEntityType type, Consumer<PropertyChangedArgs> onChange) {
        this.type = type;
        this.onChange = onChange;
        this.dataEntity = new DynamicObject(type);
    }

    public void setDataEntity(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
        this.dataChanged = false;
    }

    @Override
    public DynamicObject getDataEntity() { return dataEntity; }

    @Override
    public MainEntityType getDataEntityType() { return type; }

    @Override
    public Object getValue(String key) { return dataEntity.get(key); }

    /** A base data field takes the object or its id; an unchanged value fires nothing. */
    @Override
    public void setValue(String key, Object value) {
        // Only head fields are looked up here, so an entry field's key throws in this stub; the
        // platform's model also sets entry fields, by row index.
        IDataEntityProperty property = type.getProperties().get(key);
        if (property == null) {
            throw new IllegalArgumentException("no field " + key + " in " + type.getName());
        }
        if (property instanceof BasedataProp && value != null && !(value instanceof DynamicObject)) {
            value = DataStore.load(((BasedataProp) property).getBaseEntityId(), value);
        }
        if (Objects.equals(dataEntity.get(key), value)) {
            return;
        }
        dataEntity.set(key, value);
        dataChanged = true;
        onChange.accept(new PropertyChangedArgs(this, property));
    }

    @Override
    public void setDataChanged(boolean changed) { this.dataChanged = changed; }

    @Override
    public boolean getDataChanged() { return dataChanged; }

    @Override
    public IDataEntityProperty getProperty(String name) { return type.findProperty(name); }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) { return dataEntity.getDynamicObjectCollection(entryKey); }

    @Override
    public DynamicObject[] getEntryEntity(String entryKey, int start, int end) {
        return getEntryEntity(entryKey).subList(start, end).toArray(new DynamicObject[0]);
    }

    @Override
    public int getEntryRowCount(String entryKey) { return getEntryEntity(entryKey).size(); }

    /** Drops the entry rows in which no field holds a value. */
    @Override
    public void forceClearNoDataRow() {
        for (IDataEntityProperty p : type.getProperties().values()) {
            if (p instanceof EntryProp) {
                getEntryEntity(p.getName()).removeIf(row -> ((EntryProp) p).getItemType().getProperties().keySet().stream()
                    .map(row::get).allMatch(v -> v == null || v instanceof Collection && ((Collection<?>) v).isEmpty()));
            }
        }
    }
}
