/*
 * Keeps preference declarations in memory, persists declared preferences as prefixed storage
 * entries, and rebuilds them for reads and for the registration payload. init must run first,
 * because it creates the declaration map and the storage object that every other method uses.
 * declarePreference records a key, label and type, and setPreference writes a value only for a key
 * declared earlier. getPreferences scans all stored entries and groups them back into one
 * Preference per key. getRegistrationContext turns that list into a JSON object sent under "npref"
 * for REGISTER events.
 */
package com.evdenor.manager;

import android.content.Context;
import android.text.TextUtils;

import com.evdenor.manager.exception.PreferenceException;
import com.evdenor.manager.preferences.Preference;
import com.evdenor.manager.preferences.Preference.PreferenceType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/*
  Keeps declared preferences, persists their values, labels and types,
  and supplies them to the registration as the "npref" JSON entry.
*/

enum PackageHelper implements ContextProvider {

    /**
     * The single constant makes this a process-wide singleton, so the declaration map and storage
     * below are shared by every caller of INSTANCE.
     */
    INSTANCE;

    private static final String EMPTY = "";

    /**
     * Each storage key is a prefix plus the user key: key "age" keeps its value under "PREFS_age",
     * its label under "PREFSLABEL_age", its type name under "PREFSTYPE_age" and, for numbers, a
     * boxed class name under "PREFSNUMTYPE_age". None of the other prefixes begins with "PREFS_",
     * so startsWith tells them apart.
     */
    private static final String PREFIX_PREFS                = "PREFS_";
    private static final String PREFIX_PREFS_LABEL          = "PREFSLABEL_";
    private static final String PREFIX_PREFS_TYPE           = "PREFSTYPE_";
    private static final String PREFIX_PREFS_NUMBER_TYPE    = "PREFSNUMTYPE_";
    
    /**
     * The whole key must be 1 to 25 letters, digits or underscores; "user_age" passes, while
     * "user-age" or a 26-character key fails.
     */
    private static final String PREFERENCE_KEY_VALIDATOR    = "^([a-zA-Z0-9_]{1,25})$";

    /**
     * Declarations live only in this map and are never written to storage, so after init creates a
     * fresh map, setPreference ignores a key until it is declared again.
     */
    private Map<String, Preference> mPreferenceTempHolder;
  
    private Context mContext;
    
    private StorageManager mEvdeNorPersistenceManager;
  
    /**
     * Calling this again replaces the map, which drops all declarations but leaves stored values
     * untouched.
     */
    public void init(Context context) {
        mContext = context;
        mPreferenceTempHolder = new HashMap<>();
        mEvdeNorPersistenceManager = new StorageManager(context);
    }

    /**
     * Only REGISTER events carry preferences; every other event type gets null, which the
     * registration code skips.
     */
    @Override
    public Map<String, String> provideContext(EventType eventType) {

        switch (eventType) {
            case REGISTER:
                return getRegistrationContext();
            default:
                return null;
        }
    }

    /**
     * Returns null before init; otherwise returns a map that holds "npref" only if something is
     * stored, e.g. stored age=30 and vip=true give npref = {"age":30,"vip":true}, with key order
     * not fixed.
     */
    private Map<String, String> getRegistrationContext() {

        if (mContext == null) {
            Logger2.warn("PIOPrefM gRC Context missing.. call init");
            return null;
        }

        Map<String, String> context = new HashMap<>();
        
        JSONObject npref = new JSONObject();
        
        List<Preference> preferences = getPreferences();
        
        if ( preferences != null ) {
      
            for( Preference p : preferences ) {
        
                String key      = p.getKey();
                Object value    = p.getValue();
          
                // A failed put is logged and only that preference is left out, so the rest are
                // still sent.
                try {
          
                    npref.put(key, value);
          
                } catch (JSONException e) {
          
                    e.printStackTrace();
                }
            }
        }
        
        // With nothing stored the map stays empty instead of carrying "{}".
        if ( npref.length() > 0 ) {
            
            context.put("npref", npref.toString());
        }
        
        return context;
    }
    
    //--------------------------------------------------------------------
    
    protected void declarePreference(String key, String label, PreferenceType type) 
                                                        throws PreferenceException {
    
        // Key, label and type are checked in that order and the first failure throws. On success
        // the declaration is only held in memory, replacing any earlier one for the same key;
        // nothing reaches storage until setPreference.
        if ( !isValidKey(key) ) {
      
            throw new PreferenceException("Invalid Key");
        }
    
        if ( !isValidLabel(label) ) {
      
            throw new PreferenceException("Invalid Label");
        }
    
        if ( type == null ) {
      
            throw new PreferenceException("Invalid Type");
        }
    
        Preference preference   = new Preference();
        preference.setKey(key);
        preference.setLabel(label);
        preference.setType(type);
      
        mPreferenceTempHolder.put(key, preference);
    }
    
    //--------------------------------------------------------------------
    
    protected boolean setPreference(String key, Object value) throws PreferenceException {
    
        Logger2.verbose("PIOPrefM key: "+key+", value: "+value);
    
        // Returns false with no exception and no write for an undeclared key; throws when the
        // value does not fit the declared type.
        boolean isPreferenceSaved   = false;
    
        if ( mPreferenceTempHolder.containsKey(key) ) {
	    
            Logger2.verbose("PIOPrefM mPreferenceTempHolder.containsKey");
      
            // A declared key already passed this check in declarePreference, so here it can only
            // repeat that result.
            if ( !isValidKey(key) ) {
                throw new PreferenceException("Invalid Key");
            }
            
            Logger2.verbose("PIOPrefM isValidKey");
            
            Preference  d = mPreferenceTempHolder.get(key);
            PreferenceType dtype = d.getType();
      
            // NUMBER takes Long, Double or Integer, so a Float or Short value fails here and
            // reaches the throw below.
            if ( isValueOfTypeDeclared(dtype, value) ) {
                
                boolean isValuePersisted = false;
                boolean isLabelPersisted = false;
                boolean isTypePersisted  = false;    
                
                // The type name is written first and on its own; if a later write fails it stays
                // stored, and the method returns false.
                isTypePersisted = mEvdeNorPersistenceManager.putString(PREFIX_PREFS_TYPE+key, dtype.toString());
        
                if ( dtype == PreferenceType.STRING ) {
          
                    // The cast cannot throw, because isValueOfTypeDeclared has just confirmed a
                    // String.
                    isValuePersisted = mEvdeNorPersistenceManager.putString(PREFIX_PREFS+key, (String)value);
          
                } else if ( dtype == PreferenceType.NUMBER ) {
          
                    boolean isNumberTypePersisted;
          
                    // The boxed class chooses both the storage call and the class name stored
                    // under PREFSNUMTYPE_, which the read side uses to pick the matching getter;
                    // an Integer 42 goes through putInt and stores "Integer".
                    if ( value instanceof Double ) {
          
                        isValuePersisted        = mEvdeNorPersistenceManager.putDouble( PREFIX_PREFS+key, (Double)value);
                        isNumberTypePersisted   = mEvdeNorPersistenceManager.putString( PREFIX_PREFS_NUMBER_TYPE+key, Double.class.getSimpleName() );
                      
                    } else if ( value instanceof Integer ) {
            
                        isValuePersisted        = mEvdeNorPersistenceManager.putInt( PREFIX_PREFS+key, (Integer)value);
                        isNumberTypePersisted   = mEvdeNorPersistenceManager.putString( PREFIX_PREFS_NUMBER_TYPE+key, Integer.class.getSimpleName() );
                      
                    } else {//LONG
            
                        // Validation leaves only Long for this branch, so the cast cannot fail.
                        isValuePersisted        = mEvdeNorPersistenceManager.putLong( PREFIX_PREFS+key, (Long)value);
                        isNumberTypePersisted   = mEvdeNorPersistenceManager.putString( PREFIX_PREFS_NUMBER_TYPE+key, Long.class.getSimpleName() );
            }
            
                    //-- Uhoh, some failed
                    if ( !(isValuePersisted && isNumberTypePersisted) ) {
              
                        // The number counts as saved only when both the value and its number-type
                        // tag were written.
                        isValuePersisted = false;
                    }
      
                } else if ( dtype == PreferenceType.BOOLEAN ) {
          
                    isValuePersisted = mEvdeNorPersistenceManager.putBoolean( PREFIX_PREFS+key, (Boolean)value);
                }
        
                // The label is written again on every set, taken from the declaration and not from
                // the caller.
                isLabelPersisted = mEvdeNorPersistenceManager.putString(PREFIX_PREFS_LABEL+key, d.getLabel());
        
                // True only when the value, label and type writes all succeeded; the number-type
                // result is already folded into the value flag.
                isPreferenceSaved = (isValuePersisted && isLabelPersisted && isTypePersisted );
                
                Logger2.verbose("PIOPrefM isValuePersisted: " + isValuePersisted + 
                        ",isLabelPersisted: " + isLabelPersisted + 
                        ",isTypePersisted: " + isTypePersisted);
                
      
            } else {
        
                // A null value also ends here, since isValueOfTypeDeclared rejects null.
                throw new PreferenceException("value type different from the type declared.");
            }
      
        }
    
        return isPreferenceSaved;

    }
    
    //--------------------------------------------------------------------
    
    protected Preference getPreference(String key) {

        Logger2.verbose("PIOPrefM gP key: "+key);
            
        // Returns null unless the value, label and type entries all exist. The number-type tag is
        // not required, so a NUMBER whose tag is missing or unmatched comes back with no value
        // set.
        Preference preference = null;
        
        if (    mEvdeNorPersistenceManager.contains(PREFIX_PREFS+key) && 
                mEvdeNorPersistenceManager.contains(PREFIX_PREFS_LABEL+key) && 
                mEvdeNorPersistenceManager.contains(PREFIX_PREFS_TYPE+key) ) {
            
            String stype_name   = mEvdeNorPersistenceManager.getString(PREFIX_PREFS_TYPE+key);
            // Enum.valueOf throws IllegalArgumentException if the stored name is not a
            // PreferenceType constant.
            PreferenceType type = PreferenceType.valueOf(stype_name);
            
            preference = new Preference();
            preference.setKey(key);
            preference.setType(type);
            
            if ( type == PreferenceType.STRING ) {
          
                preference.setValue(mEvdeNorPersistenceManager.getString(PREFIX_PREFS+key));
          
            } else if ( type == PreferenceType.NUMBER ) {
          
                String nType = mEvdeNorPersistenceManager.getString(PREFIX_PREFS_NUMBER_TYPE+key);
          
                // The comparison ignores case and matches the simple class names that
                // setPreference stores.
                if ( Long.class.getSimpleName().equalsIgnoreCase(nType) ) {
                  
                  preference.setValue(mEvdeNorPersistenceManager.getLong(PREFIX_PREFS+key));
              
                } else if ( Double.class.getSimpleName().equalsIgnoreCase(nType) ) {
                  
                  preference.setValue(mEvdeNorPersistenceManager.getDouble(PREFIX_PREFS+key));
              
                } else if ( Integer.class.getSimpleName().equalsIgnoreCase(nType) ) {
          
                    preference.setValue(mEvdeNorPersistenceManager.getInt(PREFIX_PREFS+key));
                }
          
          
            } else if ( type == PreferenceType.BOOLEAN ) {
          
                preference.setValue(mEvdeNorPersistenceManager.getBoolean(PREFIX_PREFS+key));
            }
        
            preference.setLabel(mEvdeNorPersistenceManager.getString(PREFIX_PREFS_LABEL+key));
            
        }
        
        return preference;
    }
    
    //--------------------------------------------------------------------
    
    protected List<Preference> getPreferences() {

        Logger2.verbose("PIOPrefM gP Get All EvdeNor Preferences");
            
        // Every stored preference is rebuilt from one getAll snapshot by merging the value, label
        // and type entries that share a key. The result is a list in HashMap order, empty rather
        // than null when nothing is stored.
        Map<String,Preference> preferenceMap = new HashMap<>();
        
        Map<String, ?> keys = mEvdeNorPersistenceManager.getAll();
        
        Logger2.verbose("PIOPrefM Size: " + keys.size());
        
        for(Map.Entry<String, ?> entry : keys.entrySet()) {
            
            String keyPrefix = entry.getKey();
            
            Logger2.verbose("PIOPrefM gP key: "+keyPrefix);
            
            // PREFSNUMTYPE_ entries fail this filter; they are read directly below once a NUMBER
            // type is known.
            if ( keyPrefix.startsWith(PREFIX_PREFS) 
                    || keyPrefix.startsWith(PREFIX_PREFS_LABEL) 
                    || keyPrefix.startsWith(PREFIX_PREFS_TYPE) ) {
                
                Object v = entry.getValue();
                
                // "PREFSLABEL_age", "PREFS_age" and "PREFSTYPE_age" all reduce to "age", so the
                // three entries meet in one map slot.
                String preferenceKey    = removePrefix(keyPrefix);
                Preference preference   = null;
                
                
                if ( preferenceMap.containsKey(preferenceKey) ) {
                    
                    preference = preferenceMap.get(preferenceKey);
                    
                } else {
                    
                    preference = new Preference();
                    preference.setKey(preferenceKey);
                }
                
                if ( keyPrefix.equals(PREFIX_PREFS+preferenceKey) ) { //value
                    
                    // The scanned value is stored as it is; for numbers it may be replaced below.
                    preference.setValue(v);
                    
                } else if (keyPrefix.equals(PREFIX_PREFS_LABEL+preferenceKey)) { //label
                    
                    preference.setLabel(String.valueOf(v));
                    
                } else if (keyPrefix.equals(PREFIX_PREFS_TYPE+preferenceKey)) { //type
                    
                    PreferenceType type = PreferenceType.valueOf(String.valueOf(v));
                    
                    preference.setType(type);
                }
                
                // Map order is arbitrary, so the value may be seen before or after the type. Once
                // the type is NUMBER, each later entry re-reads the value from storage with the
                // getter named by its tag, giving a typed Long or Double whatever the order. An
                // "Integer" tag has no branch here and keeps the scanned value.
                if ( preference.getType() == PreferenceType.NUMBER ) {
                  
                  String ntype = mEvdeNorPersistenceManager.getString( PREFIX_PREFS_NUMBER_TYPE+preference.getKey());
      
                    if (Long.class.getSimpleName().equalsIgnoreCase(ntype)) {
              
                        preference.setValue(mEvdeNorPersistenceManager.getLong(PREFIX_PREFS+preference.getKey()));
              
                    } else if ( Double.class.getSimpleName().equalsIgnoreCase(ntype) ) {
              
                        preference.setValue(mEvdeNorPersistenceManager.getDouble(PREFIX_PREFS+preference.getKey()));
                    }
                }
                
                
                Logger2.verbose("PIOPrefM gP key: "+preferenceKey+", pref: "+preference.getValue());
                // Putting the object back on every pass keeps a Preference created on its first
                // sighting.
                preferenceMap.put(preferenceKey, preference);
            }
        }
        
        Collection<Preference> preferenceCollection = preferenceMap.values();
        List<Preference> listOfPreferences = new ArrayList<Preference>(preferenceCollection);

        return listOfPreferences;
    }
    
    //--------------------------------------------------------------------
    
    protected void removePreference(String key) {

        // The stored entries go first, then the declaration, so setPreference for this key returns
        // false until the key is declared again.
        removePref(key);
        //do not leave a stale declaration  
        mPreferenceTempHolder.remove(key);
    }
    
    //--------------------------------------------------------------------
    
    private void removePref(String key) {

        // Each of the four entries is checked and removed on its own, so a preference stored only
        // in part is still cleared.
        if ( mEvdeNorPersistenceManager.contains(PREFIX_PREFS+key) ) {
    
            mEvdeNorPersistenceManager.remove(PREFIX_PREFS+key);
        }
    
        if ( mEvdeNorPersistenceManager.contains(PREFIX_PREFS_NUMBER_TYPE+key) ) {
          
            mEvdeNorPersistenceManager.remove(PREFIX_PREFS_NUMBER_TYPE+key);
        }
    
        if ( mEvdeNorPersistenceManager.contains(PREFIX_PREFS_LABEL+key) ) {
    
            mEvdeNorPersistenceManager.remove(PREFIX_PREFS_LABEL+key);
        }
    
        if ( mEvdeNorPersistenceManager.contains(PREFIX_PREFS_TYPE+key) ) {
    
            mEvdeNorPersistenceManager.remove(PREFIX_PREFS_TYPE+key);
        }
      
    }
    
    //--------------------------------------------------------------------
    
    protected void clearPreferences() {

        // Only keys found by getPreferences are removed, which covers any key with a value, label
        // or type entry; then every declaration is dropped.
        List<Preference> preferences = getPreferences();
        
        for ( Preference preference : preferences ) {
      
            String key = preference.getKey();
            removePref(key);
        }
    
        mPreferenceTempHolder.clear();
    }
    
    //--------------------------------------------------------------------
    //--------------------------------------------------------------------
    
    private String removePrefix(final String preferenceKey) {

        // The three prefixes do not overlap, so check order doesn't change the result. replaceAll
        // reads the prefix as a regex, which matches literally here because the prefixes hold only
        // letters and underscores.
        if ( preferenceKey.startsWith(PREFIX_PREFS_LABEL) ) {
            return preferenceKey.replaceAll(PREFIX_PREFS_LABEL, EMPTY).trim();
        } else if ( preferenceKey.startsWith(PREFIX_PREFS) ) {
            return preferenceKey.replaceAll(PREFIX_PREFS, EMPTY).trim();
        } else if ( preferenceKey.startsWith(PREFIX_PREFS_TYPE) ) {
            return preferenceKey.replaceAll(PREFIX_PREFS_TYPE, EMPTY).trim();
        }
    
        return preferenceKey;
    }
    
    //------------------------------------------
    
    private boolean isValidKey(final String key) {

        // Null and empty keys are rejected before the regex runs; the pattern is compiled again on
        // each call.
        if (!TextUtils.isEmpty(key)) {
      
            Pattern pattern = Pattern.compile(PREFERENCE_KEY_VALIDATOR);

            return pattern.matcher(key).matches();
        }
    
        return false;
    }
    
    //------------------------------------------
    
    private boolean isValueOfTypeDeclared(PreferenceType dType, Object value) {

        // Null never matches, and a type outside the three handled ones falls through to false.
        if ( value == null ) { return false; }
    
        if ( dType == PreferenceType.BOOLEAN ) {
    
            return ( value instanceof Boolean);
    
        } else if ( dType == PreferenceType.NUMBER ) {
    
            return ( (value instanceof Long) || (value instanceof Double) || (value instanceof Integer));
    
        } else if ( dType == PreferenceType.STRING ) {
    
            return (value instanceof String);
        }
    
        return false;
    }
    

    
    //------------------------------------------

    private boolean isValidLabel(final String label) {
        
        // A label needs 1 to 1024 characters; null and empty are rejected.
        if (!TextUtils.isEmpty(label)) {
            
            if ( label.length() <= 1024 ) {
                
                return true;
            }
               
        }
        return false;
    }

}
