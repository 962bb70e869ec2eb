// Stand-in for the host platform: runs an operation of an entity on data objects.
package kd.bos.servicehelper.operation;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.stub.Store;

public class OperationServiceHelper {
    /**
     * "save" first runs the validators the schema's "validators" of the entity attach to it; an error they
     * report fails the operation with their messages, else each object is stored (one without an id gets the
     * next free id) and the result holds their ids.
     */
    public static OperationResult executeOperate(String operationKey, String entityNumber, DynamicObject[] dataEntities, OperateOption option) {
        // This stub runs only "save" and throws for any other operation key, while the platform
        // runs whatever operation the entity defines.
        if (!"save".equals(operationKey)) {
            throw new UnsupportedOperationException(operationKey);
        }
        OperationResult result = new OperationResult();
        List<String> errors = validate(operationKey, entityNumber, dataEntities);
        if (!errors.isEmpty()) {
            result.setMessage(String.join("\n", errors));
            return result;
        }
        for (DynamicObject dataEntity : dataEntities) {
            Store.save(dataEntity);
            result.getSuccessPkIds().add(dataEntity.getPkValue());
        }
        result.setSuccess(true);
        return result;
    }

    private static List<String> validate(String operationKey, String entityNumber, DynamicObject[] dataEntities) {
        List<String> errors = new ArrayList<>();
        JSONObject validators = Store.type(entityNumber).getJSONObject("validators");
        if (validators == null || !validators.containsKey(operationKey)) {
            return errors;
        }
        for (Object className : validators.getJSONArray(operationKey)) {
            try {
                // the platform creates a validator class whatever its access
                Constructor<?> constructor = Class.forName(className.toString()).getDeclaredConstructor();
                constructor.setAccessible(true);
                AbstractValidator validator = (AbstractValidator) constructor.newInstance();
                validator.setDataEntities(Stream.of(dataEntities).map(ExtendedDataEntity::new).toArray(ExtendedDataEntity[]::new));
                validator.validate();
                errors.addAll(validator.getErrors());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return errors;
    }
}
