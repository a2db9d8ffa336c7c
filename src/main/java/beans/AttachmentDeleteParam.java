/*
 * Request payload that carries one public fileId string, set through the constructor.
 */
package beans;

/**
 * 删除附件[批量]接口
 *
 */
public class AttachmentDeleteParam {
  public String fileId;

  public AttachmentDeleteParam(String fileId) {
    this.fileId = fileId;
  }
}
