<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="html" indent="no"/>
<xsl:template match="/">
<html><body>
<h2>Quiz of <xsl:value-of select="/*/coursename"/></h2>
<form method="post" action="{/*/global/cgi}/gs.admin.xQuizzes/HtdocsGrdSys/quizzes/">
<input type="hidden" name="unum" value="{/*/user/unum}"/>
<input type="hidden" name="course" value="{/*/coursename}"/>
<xsl:choose>
<xsl:when test="/*/function='newQuiz'"><input type="hidden" name="comm" value="ADD"/></xsl:when>
<xsl:otherwise><input type="hidden" name="comm" value="UPDATE"/>
<input type="hidden" name="oldquizname" value="{/*/quiz/quizname}"/></xsl:otherwise>
</xsl:choose>
<table>
<xsl:for-each select="/*/quiz/*[not(self::course or preceding-sibling::private)]">
<tr><td><xsl:value-of select="name()"/></td><td><input name="{name()}" value="{.}"/></td></tr>
</xsl:for-each>
<tr><td>settings</td><td><textarea name="settings" rows="4" cols="60"><xsl:apply-templates select="/*/quiz/private/following-sibling::*[1]" mode="s"/></textarea></td></tr>
</table>
<input type="submit" value="Save"/>
</form>
<form method="post" action="{/*/global/cgi}/gs.admin.xQuizzes/HtdocsGrdSys/quizzes/">
<input type="hidden" name="unum" value="{/*/user/unum}"/>
<input type="hidden" name="course" value="{/*/coursename}"/>
<input type="submit" name="comm" value="CANCEL"/>
</form>
</body></html>
</xsl:template>
<xsl:template match="*" mode="s">&lt;<xsl:value-of select="name()"/>&gt;<xsl:apply-templates mode="s"/>&lt;/<xsl:value-of select="name()"/>&gt;</xsl:template>
</xsl:stylesheet>
