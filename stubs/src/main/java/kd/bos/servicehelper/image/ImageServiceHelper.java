// Stand-in for the host platform: the image service. Each call is recorded as a row of "bos_imagecall"; the
// service's images are the data file's "bos_image" rows (imagenumber, billid, and the url or message it answers).
package kd.bos.servicehelper.image;

import java.io.IOException;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.image.pojo.ViewImageVo;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Store;

public class ImageServiceHelper {
    /** The url of the bill's first image, or the image's message; a bill with no image gets a message saying so. */
    public static ViewImageVo viewPhoto(ViewImageVo request) {
        record("viewPhoto", "billid", request.getBillId(), "userid", request.getUserId(), "username", request.getUserName());
        List<DynamicObject> images = Store.select("bos_image", new QFilter[]{new QFilter("billid", "=", request.getBillId())});
        ViewImageVo answer = new ViewImageVo();
        answer.setBillId(request.getBillId());
        if (images.isEmpty()) {
            answer.setMessage("no image of bill " + request.getBillId());
        } else {
            answer.setUrl(images.get(0).getString("url"));
            answer.setMessage(images.get(0).getString("message"));
        }
        return answer;
    }

    /** Sends the image's record to EAS; fails when the service holds no image of that number. */
    public static void SynEasImageMap(String imageMap, String imageNumber) throws IOException {
        record("SynEasImageMap", "imagenumber", imageNumber, "imagemap", imageMap);
        if (Store.select("bos_image", new QFilter[]{new QFilter("imagenumber", "=", imageNumber)}).isEmpty()) {
            throw new IOException("no image " + imageNumber);
        }
    }

    /** Removes the image of that number from the service. */
    public static void deleteImage(String imageNumber, String userName, String reason) {
        record("deleteImage", "imagenumber", imageNumber, "username", userName);
        Store.delete("bos_image", new QFilter[]{new QFilter("imagenumber", "=", imageNumber)});
    }

    /** Stores the call: the method and the given field, value pairs. */
    private static void record(String method, String... fieldsAndValues) {
        DynamicObject call = Store.newRow("bos_imagecall");
        call.set("method", method);
        for (int i = 0; i < fieldsAndValues.length; i += 2) {
            call.set(fieldsAndValues[i], fieldsAndValues[i + 1]);
        }
        Store.save(call);
    }
}
