// Stand-in for the platform's kd.bos.entity.validate.ErrorLevel: how grave a validation message is.
package kd.bos.entity.validate;

public enum ErrorLevel {
    FatalError, Error, Warning, Info
}
