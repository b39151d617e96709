package com.dranotia.message;

import com.dranotia.ipp.attribute.Attribute;
import com.dranotia.ipp.attribute.TextWithLanguageAttribute;
import com.dranotia.ipp.attribute.TextWithoutLanguageAttribute;

import java.io.BufferedInputStream;
import java.util.List;

public class PrinterModelResponse extends Response {
    public PrinterModelResponse(BufferedInputStream content) {
        super(content);
    }

    /**
     * Returns the first value of the first printer-make-and-model entry found through
     * filterPrinterAttributes. It returns "" when the entry is absent, of another type, empty, or
     * when any exception occurs.
     */
    public String getPrinterModel() {
        String model = "";
        try {
            List<Attribute> attrs = this.filterPrinterAttributes("printer-make-and-model");
            if (attrs.size() > 0) {
                Attribute attr = attrs.get(0);

                if (attr instanceof TextWithLanguageAttribute) {
                    model = ((TextWithLanguageAttribute) (attr)).getEntries().get(0);
                } else if (attr instanceof TextWithoutLanguageAttribute) {
                    model = ((TextWithoutLanguageAttribute) (attr)).getValues().get(0);
                }
            }
        } catch (Exception e) {
            model = "";
        }
        return model;
    }
}
